package com.norlelix.alerterh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.sogec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlerteRHTest {

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static TextView find(Object o, int id) {
		return o instanceof Activity ? ((Activity) o).findViewById(id) : ((View) o).findViewById(id);
	}

	static void type(Object o, int id, String text) {
		find(o, id).setText(text);
	}

	static String text(Object o, int id) {
		return find(o, id).getText().toString();
	}

	/** The option field of the given row of the form. */
	static TextView option(Activity ev, int row) {
		return ((ViewGroup) ev.findViewById(R.id.alerte_addDynamic)).getChildAt(row).findViewById(R.id.alerte_option_edit);
	}

	/** Main_Alerte_RH → add → List_evenement → the type at position → Evenement with the name. */
	static Evenement newAlert(int position, String nom) {
		Main_Alerte_RH main = open(Main_Alerte_RH.class, null);
		main.findViewById(R.id.add_alerte).performClick();
		List_evenement list = open(List_evenement.class, next(main));
		shadowOf((ListView) list.findViewById(R.id.list_type)).performItemClick(position);
		Evenement ev = open(Evenement.class, next(list));
		type(ev, R.id.evenement_nom, nom);
		type(ev, R.id.alerte_prenom, "Léa");
		type(ev, R.id.alerte_company, "ACME");
		return ev;
	}

	static View row(Activity main, int position) {
		ListView lv = main.findViewById(R.id.list_alerte);
		assertEquals(2, lv.getAdapter().getCount());
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void twoAlertsListedNewestFirstAndAnUnsharedOneReopensAndSaves() {
		Evenement ev = newAlert(0, "Martin");
		assertEquals("Date d'embauche : ", text(ev, R.id.date_de_alerte_changer));
		option(ev, 0).setText("CDI");
		ev.findViewById(R.id.alertRh_valider).performClick();
		Intent login = next(ev);
		assertEquals(Activity_Login_password.class.getName(), login.getComponent().getClassName());
		assertEquals("1", login.getStringExtra("strAlertRhId"));
		assertEquals("Embauche", login.getStringExtra("type_Alerte_RH"));

		ev = newAlert(1, "Durand");
		assertEquals("Début de l'arrêt : ", text(ev, R.id.date_de_alerte_changer));
		option(ev, 0).setText("Maladie");
		shadowOf(ev).clickMenuItem(R.id.done);
		assertEquals("2", next(ev).getStringExtra("strAlertRhId"));

		Main_Alerte_RH main = open(Main_Alerte_RH.class, null);
		assertEquals("Arrêt de travail", text(row(main, 0), R.id.type_alerte));
		assertEquals("Léa  Durand", text(row(main, 0), R.id.personne_alerte));
		assertEquals("Embauche", text(row(main, 1), R.id.type_alerte));

		// the older alert reopens with its data, and a change is saved in place
		row(main, 1).performClick();
		ev = open(Evenement.class, next(main));
		assertEquals("Martin", text(ev, R.id.evenement_nom));
		type(ev, R.id.evenement_nom, "Martel");
		ev.findViewById(R.id.alertRh_valider).performClick();
		assertEquals("1", next(ev).getStringExtra("strAlertRhId"));
		// the other reopens with its kind of leave
		main = open(Main_Alerte_RH.class, null);
		assertEquals("Léa  Martel", text(row(main, 1), R.id.personne_alerte));
		row(main, 0).performClick();
		ev = open(Evenement.class, next(main));
		assertEquals("Durand", text(ev, R.id.evenement_nom));
		assertEquals("Maladie", option(ev, 0).getText().toString());
	}
}
