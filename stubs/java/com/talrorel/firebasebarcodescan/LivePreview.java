package com.talrorel.firebasebarcodescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the camera barcode scanner (no camera here): one text field for the barcode. OK
 * returns what was typed as the "barcodeString" extra with RESULT_OK; back returns RESULT_CANCELED.
 */
public class LivePreview extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText barcode = new EditText(this);
        barcode.setHint("Barcode");
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("barcodeString", barcode.getText().toString()));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(barcode);
        layout.addView(ok);
        setContentView(layout);
    }
}
