// Stand-in for the Google Places SDK's autocomplete screen: the user types a place name, the
// device's Geocoder looks it up and the first match is returned as the place (id, name, address,
// LatLng) with RESULT_OK. The address is returned only when the caller asked for that field.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks the typed name up with the device's Geocoder and returns the first match with RESULT_OK;
 * unlike the SDK screen, no Places service is asked and the place id is the match's coordinates as
 * text.
 */
public class AutocompleteActivity extends Activity {
    private EditText query;
    private TextView message;
    private Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setHint("Search a place");
        query.setSingleLine(true);
        Button search = new Button(this);
        search.setText("Search");
        search.setOnClickListener(v -> search(query.getText().toString()));
        message = new TextView(this);
        layout.addView(query);
        layout.addView(search);
        layout.addView(message);
        setContentView(layout);
        geocoder = new Geocoder(this, Locale.getDefault());
    }

    private void search(String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    runOnUiThread(() -> showFirst(name, found));
                }

                @Override
                public void onError(String errorMessage) {
                    // A failure stays on this screen, where the SDK screen finishes with
                    // AutocompleteActivity.RESULT_ERROR.
                    runOnUiThread(() -> message.setText("Search failed: " + errorMessage));
                }
            });
            return;
        }
        try {
            showFirst(name, geocoder.getFromLocationName(name, 1));
        } catch (IOException e) {
            message.setText("Search failed: " + e.getMessage());
        }
    }

    private void showFirst(String name, List<Address> found) {
        if (found == null || found.isEmpty()) {
            message.setText("No place found");
            return;
        }
        Address address = found.get(0);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        Intent data = new Intent()
                .putExtra(Autocomplete.EXTRA_ID, String.format(Locale.US, "%f,%f", address.getLatitude(), address.getLongitude()))
                .putExtra(Autocomplete.EXTRA_NAME, address.getFeatureName() != null ? address.getFeatureName() : name)
                .putExtra(Autocomplete.EXTRA_ADDRESS, lines.isEmpty() || !getIntent().getBooleanExtra(Autocomplete.EXTRA_ADDRESS, false) ? null : String.join(", ", lines))
                .putExtra(Autocomplete.EXTRA_LAT, address.getLatitude())
                .putExtra(Autocomplete.EXTRA_LNG, address.getLongitude());
        setResult(RESULT_OK, data);
        finish();
    }
}
