/*
 * Settings screen that shows and edits four stored preferences: a notification flag, a timer
 * length in minutes, and barcode and camera flags. onCreate inflates the layout, binds the views
 * and sets the camera and barcode switches' visibility from the user's role. It then loads current
 * values into the views and attaches listeners that write every change straight back through
 * sharedPreferences. Flags are kept as the strings "1" and "0". The timer is kept as an int under
 * EXTRA_TIMER and edited on the seek bar in steps of DEFAULT_INTERVAL.
 */
package com.zenlelor.trx;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zenlelor.trx.utils.Constants;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SettingsSystem extends BaseActivity {

    /**
     * Minutes per seek-bar step, used to convert between stored minutes and bar progress in both
     * directions.
     */
    private final static int DEFAULT_INTERVAL = 10;

    @InjectView(R.id.notification)
    Switch _notfStatus;

    @InjectView(R.id.seekMinutes)
    DiscreteSeekBar _seekMinutes;

    @InjectView(R.id.minutes_value)
    TextView _minutesValue;

    @InjectView(R.id.camera_id)
    Switch _cameraId;

    @InjectView(R.id.barcode_id)
    Switch _barcode_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_system_overview);
        ButterKnife.inject(this);

		// Camera and barcode switches start hidden but keep their layout space, and become visible
		// only for an admin or supervisor.
		_cameraId.setVisibility(View.INVISIBLE);
		_barcode_id.setVisibility(View.INVISIBLE);

		if (isAdmin()) {
			_cameraId.setVisibility(View.VISIBLE);
			_barcode_id.setVisibility(View.VISIBLE);
		}

		if (isAdmin() || isSuperVisor()) {
			_cameraId.setVisibility(View.VISIBLE);
			_barcode_id.setVisibility(View.VISIBLE);
		}

        // Values are loaded before the listeners are attached, so the setChecked calls made while
        // loading do not trigger writes back to preferences.
        prepareSystemSettings();
        prepareSystemSettingsListeners();
        prepareToolbar(R.string.toolbarSystemSettings);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
    }

    /**
     * Prepares the view for system settings
     */
    private void prepareSystemSettings() {
        // With no preferences object, the views keep their layout defaults.
        if(sharedPreferences != null) {
            // A missing notification key counts as on ("1"), while barcode defaults to off and
            // camera to on.
            boolean getStatus = "1".equals(sharedPreferences.getString("notification", "1"));
            _notfStatus.setChecked(getStatus);
            // Progress is the stored minutes divided by DEFAULT_INTERVAL with integer division: 35
            // gives progress 3, while the label below still shows 35 until the bar is moved.
            _seekMinutes.setProgress(sharedPreferences.getInt("EXTRA_TIMER", Constants.DEFAULT_MINUTES_DURATION) / DEFAULT_INTERVAL);
            _minutesValue.setText(String.valueOf(sharedPreferences.getInt("EXTRA_TIMER", Constants.DEFAULT_MINUTES_DURATION)));

			boolean getBarCodeStatus = "1".equals(sharedPreferences.getString("barcode", "0"));
			_barcode_id.setChecked(getBarCodeStatus);

			boolean getCameraStatus = "1".equals(sharedPreferences.getString("camera", "1"));
			_cameraId.setChecked(getCameraStatus);
        }
    }

    /**
     * Prepares all listener to update preferences
     */
    private void prepareSystemSettingsListeners() {
        _notfStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes asynchronously via apply; the barcode and camera listeners follow the
				// same "1"/"0" pattern under their own keys.
				SharedPreferences.Editor editor = sharedPreferences.edit();
                if (isChecked) {
                    editor.putString("notification", "1");
                } else {
                    editor.putString("notification", "0");
                }
                editor.apply();
            }
        });

        // Only changes the number shown in the seek bar's bubble, so progress 3 is displayed as
        // 30.
        _seekMinutes.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                return value * DEFAULT_INTERVAL;
            }
        });

        _seekMinutes.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Progress is scaled back to minutes for both the label and the stored value, so
                // progress 3 writes 30 to EXTRA_TIMER.
                _minutesValue.setText(String.valueOf(value * DEFAULT_INTERVAL));
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("EXTRA_TIMER", value * DEFAULT_INTERVAL);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

		_barcode_id.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (isChecked) {
					editor.putString("barcode", "1");
				} else {
					editor.putString("barcode", "0");
				}
				editor.apply();


			}
		});

		_cameraId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (isChecked) {
					editor.putString("camera", "1");
				} else {
					editor.putString("camera", "0");
				}
				editor.apply();
			}
		});
    }

    @Override
    protected void prepareToolbar(int titleId) {
        super.prepareToolbar(titleId);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean eventConsumed = true;
        // Both the close menu item and the toolbar up arrow finish the activity and report the
        // event as consumed; other items go to the superclass.
        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
        } else {
            eventConsumed = super.onOptionsItemSelected(item);
        }
        return eventConsumed;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the exit transition after the back press has started finishing the activity.
        overridePendingTransitionExit();
    }
}
