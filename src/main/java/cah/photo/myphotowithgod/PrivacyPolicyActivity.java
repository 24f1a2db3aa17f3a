/*
 * Shows a privacy policy page bundled with the app in a WebView; both the layout's back button and
 * the system back key finish the activity.
 */
package cah.photo.myphotowithgod;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

public class PrivacyPolicyActivity extends Activity implements View.OnClickListener {

    ImageView backButton;
    WebView policyView;

    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnprvback:
                onBackPressed();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicyscree);

        backButton = (ImageView) findViewById(R.id.btnprvback);
        policyView = (WebView) findViewById(R.id.wvprivacy);
        policyView.loadUrl("file:///android_asset/privacyoption.html");

        backButton.setOnClickListener(this);

    }

}
