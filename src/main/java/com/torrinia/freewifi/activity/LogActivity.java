/*
 * Shows the app's collected log and lets the user send it. onCreate starts a background task that
 * reads the full log. When the task finishes, it shows the text and tags the view. The report
 * option works only once that tag is set. It then posts the text with the common request
 * parameters and closes the screen. onDestroy releases the task.
 */
package com.torrinia.freewifi.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SimpleResponseHandler;
import com.torrinia.freewifi.App;
import com.torrinia.freewifi.R;
import com.torrinia.freewifi.URLs;
import com.torrinia.freewifi.util.BizUtil;
import com.torrinia.freewifi.util.Logger;
import com.torrinia.freewifi.util.SysUtil;

public class LogActivity extends BaseActivity implements View.OnClickListener {

    TextView logTextView = null;

    LogCollectAsyncTask logCollectAsyncTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_log);
        setTitle(R.mipmap.arrow_left, R.string.log, R.string.report);
        // The option text that setTitle made visible serves as the report button.
        findViewById(R.id.title_option_text).setOnClickListener(this);
        logTextView = (TextView) findViewById(R.id.log_detail);

        logCollectAsyncTask = new LogCollectAsyncTask();
        // Reading runs off the main thread, and the result arrives in onPostExecute.
        logCollectAsyncTask.execute();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_option_text:
                // report
                if (logTextView.getTag() != null) {
                    // report log
                    String oldLog = logTextView.getText().toString();
                    // An empty log is not posted, but the thanks toast and closing still happen.
                    if (!TextUtils.isEmpty(oldLog)) {
                        RequestParams params = BizUtil.commonParams();
                        params.add("log", oldLog);
                        App app = (App) getApplication();
                        // The post is not awaited, because the activity closes right after it is
                        // sent.
                        app.doPost(URLs.getUrl(URLs.Name.LOG_REPORT), params, new SimpleResponseHandler());
                    }
                    Toast.makeText(this, R.string.thanks_for_report, Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The inner task refers to this activity's logTextView, so it is released when the screen
        // is destroyed.
        SysUtil.releaseAsyncTask(logCollectAsyncTask, true);
    }

    class LogCollectAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // Runs on a background thread, and the returned string is delivered to onPostExecute
            // on the main thread.
            return Logger.readFullLog(true);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // For a null or empty result, the empty-log message is shown and the tag stays unset,
            // so tapping report does nothing.
            if (TextUtils.isEmpty(s)) {
                logTextView.setText(R.string.log_is_empty);
            } else {
                logTextView.setText(s);
                // mark that a log is available for reporting
                logTextView.setTag(true);
            }
        }
    }
}
