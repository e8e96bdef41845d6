/*
 * Screen that only shows the saves layout; getIntent builds the explicit intent other screens use
 * to open it, as the main screen's saves menu item does.
 */
package com.brataza.xiaosongr.bemindread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SavesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.saves_layout);
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, SavesActivity.class);
    }
}
