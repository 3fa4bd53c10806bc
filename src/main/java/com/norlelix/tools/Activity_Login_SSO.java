package com.norlelix.tools;

import com.activity.ace.LoginActivity;

/** PLACEHOLDER: to be written (issue 6, shares LoginActivity's login). */
public class Activity_Login_SSO extends LoginActivity {
}
