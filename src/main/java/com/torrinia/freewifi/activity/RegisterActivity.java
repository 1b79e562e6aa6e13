package com.torrinia.freewifi.activity;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {
}
