package com.norlelix.tools;

import android.app.Application;

import com.activity.sogec.R;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.norlelix.ws.v1.WebService;

/**
 * The application: it reads the web service's address at start, holds the app's one Volley
 * queue, and the type of the deposit in progress (1 mileage statement, 2 expense notes).
 */
public class MyCompanyFiles extends Application {

	private static MyCompanyFiles instance;
	private RequestQueue volleyRequestQueue;
	private int type = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		WebService.url = getString(R.string.ws_url);
	}

	public static MyCompanyFiles getInstance() {
		return instance;
	}

	public RequestQueue getVolleyRequestQueue() {
		if (volleyRequestQueue == null) {
			volleyRequestQueue = Volley.newRequestQueue(this);
		}
		return volleyRequestQueue;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
