/*
 * Shows a small layout that closes when its OK button is tapped. The event logger is created, but
 * this class logs no events.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;

import com.facebook.appevents.AppEventsLogger;

public class OptimizeDoneDialog extends AppCompatActivity {
    AppEventsLogger logger;
    private Button okButton;

    private void initState() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_optimize_done);
        logger = AppEventsLogger.newLogger(this);
        initState();
        okButton = (Button) findViewById(R.id.btn_ok);
        // Tapping OK finishes this activity and nothing else.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
