/*
 * Shows the language names in a plain list and hands back the name and code found at the tapped
 * index.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnoria.eber.R;

/**
 * Lists the app's languages (res arrays language_name and language_code, matched by index).
 */
public abstract class LanguageDialog extends Dialog {

    public LanguageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language);
        // Both arrays must have the same length and order, since a tap reads both at one index; a
        // shorter codes array throws for the names that have no code.
        final String[] names = context.getResources().getStringArray(R.array.language_name);
        final String[] codes = context.getResources().getStringArray(R.array.language_code);
        ListView languageList = (ListView) findViewById(R.id.lvLanguage);
        languageList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog stays open after a choice, so the subclass closes it.
                onLanguageSelected(names[position], codes[position]);
            }
        });
    }

    public abstract void onLanguageSelected(String name, String code);
}
