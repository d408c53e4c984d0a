package com.lansatec.ultimatelibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * First-time setup, shown by the launchers until "eula.confignewconfig" is set: the plan, weight
 * unit, food measurement and allowances. Saving stores them where the tabs read them, sets the flag
 * and opens the tabs. The fields start from what is stored, so an upgrade keeps its settings.
 */
public class Form_FirstTimeSetup extends BaseActivity {

	private RadioGroup rgpPlan;
	private RadioGroup rgpWeight;
	private Spinner spnMeasurement;
	private EditText edtDaily;
	private EditText edtWeekly;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firsttime_setup);

		rgpPlan = (RadioGroup) findViewById(R.id.setup_rgp_plan);
		rgpWeight = (RadioGroup) findViewById(R.id.setup_rgp_weight);
		spnMeasurement = (Spinner) findViewById(R.id.setup_spn_measurement);
		edtDaily = (EditText) findViewById(R.id.setup_edt_daily);
		edtWeekly = (EditText) findViewById(R.id.setup_edt_weekly);

		findViewById(R.id.setup_btn_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSetup();
			}
		});

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		DataBase_Manager db = TabsFragmentActivity.mainDataBases(this);
		TabsFragmentActivity.setValueType(db);

		int plan = Utils.convertStringToInt(prefs.getString("countrySelected", "5"));
		if (plan == Utils.PROVALUES_VALUES_SELECTED) {
			rgpPlan.check(R.id.setup_rdo_plan_uk);
		} else if (plan == Utils.OZPROVALUES_VALUES_SELECTED) {
			rgpPlan.check(R.id.setup_rdo_plan_oz);
		} else {
			rgpPlan.check(R.id.setup_rdo_plan_us);
		}

		int weight = Utils.convertStringToInt(prefs.getString("weightSelected", "0"));
		if (weight == Utils.WEIGHT_TYPE_LBS) {
			rgpWeight.check(R.id.setup_rdo_lbs);
		} else if (weight == Utils.WEIGHT_TYPE_STONES) {
			rgpWeight.check(R.id.setup_rdo_stones);
		} else {
			rgpWeight.check(R.id.setup_rdo_kgs);
		}

		int measurement = db.DBGeneral.returnMeasurementSetting();
		if (measurement >= 0 && measurement < spnMeasurement.getCount()) {
			spnMeasurement.setSelection(measurement);
		}

		int daily = db.DBGeneral.getUsersDailyAllowance(Utils.getTodaysDate(), prefs);
		if (daily > 0) {
			edtDaily.setText(Integer.toString(daily));
		}
		edtWeekly.setText(Integer.toString(db.DBGeneral.getUsersWeeklyAllowance(Utils.getTodaysDate(), prefs)));
	}

	private void saveSetup() {
		int daily = Utils.convertStringToInt(edtDaily.getText().toString());
		int weekly = Math.max(0, Utils.convertStringToInt(edtWeekly.getText().toString()));
		if (daily <= 0) {
			new CustomToast(this, getString(R.string.label_setup_need_daily)).show();
			return;
		}

		int plan;
		if (rgpPlan.getCheckedRadioButtonId() == R.id.setup_rdo_plan_uk) {
			plan = Utils.PROVALUES_VALUES_SELECTED;
		} else if (rgpPlan.getCheckedRadioButtonId() == R.id.setup_rdo_plan_oz) {
			plan = Utils.OZPROVALUES_VALUES_SELECTED;
		} else {
			plan = Utils.USAPROVALUES_VALUES_SELECTED;
		}

		int weight;
		if (rgpWeight.getCheckedRadioButtonId() == R.id.setup_rdo_lbs) {
			weight = Utils.WEIGHT_TYPE_LBS;
		} else if (rgpWeight.getCheckedRadioButtonId() == R.id.setup_rdo_stones) {
			weight = Utils.WEIGHT_TYPE_STONES;
		} else {
			weight = Utils.WEIGHT_TYPE_KGS;
		}

		int measurement = spnMeasurement.getSelectedItemPosition();

		// The plan goes to the database and the "countrySelected" preference, like a plan switch.
		DataBase_Manager db = TabsFragmentActivity.mainDataBases(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int storedPlan = Utils.convertStringToInt(prefs.getString("countrySelected", "5"));
		db.DBGeneral.changeCounty(plan);
		if (plan != storedPlan) {
			db.DBGeneral.changeCarryOver(Utils.CARRYOVER_DISABLED);
		}
		db.DBGeneral.changeWeightSetting(weight);
		db.DBGeneral.changeMeasurement(measurement);
		prefs.edit().putString("countrySelected", Integer.toString(plan))
				.putString("weightSelected", Integer.toString(weight))
				.putString("measurementSelected", Integer.toString(measurement)).commit();

		// The allowances are stored under the new plan's values type.
		TabsFragmentActivity.setValueType(db);
		db.DBGeneral.setUsersDailyAndWeeklyAllowance(Utils.getTodaysDate(), prefs, daily, weekly);

		getSharedPreferences("eula", 0).edit().putBoolean("eula.confignewconfig", true).commit();

		Intent intent = new Intent(this, TabsFragmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
}
