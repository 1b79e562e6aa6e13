/*
 * Activity that inherits the base screen helpers and declares no members of its own.
 */
package com.torrinia.freewifi.activity;

public class LoginActivity extends BaseActivity {
}
