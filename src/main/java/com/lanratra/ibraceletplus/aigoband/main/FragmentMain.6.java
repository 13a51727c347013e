package com.lanratra.ibraceletplus.aigoband.main;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import butterknife.BindView;
import com.lanratra.ibraceletplus.aigoband.BaseFragment;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.EcgRecord2;
import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.util.ConvertUtil;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.widget.ProgressView;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class FragmentMain extends BaseFragment
{
	private String TAG = getClass().getSimpleName();
	private int progress = 0;

	private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
	private ArrayList<HashMap<String, Object>> alhmMain = new ArrayList<>();
	private Calendar calenderToday = Calendar.getInstance();
	private int indexCurrent = -1;
	private int stepGoal = 0;
	private String macid = "";
	private String mid = "";
	private float height = 0.0F;
	private float weight = 0.0F;

	protected int delay_show_ui_timeout = 10;

	private int indexStep = -1;
	
	@BindView(R.id.sport_tasks_view) ProgressView vSport;
	@BindView(R.id.bTest) Button bTest;
	@BindView(R.id.tvCalor) TextView tvCalor;
	@BindView(R.id.tvDistance) TextView tvDistance;
	@BindView(R.id.tvTime) TextView tvTime;
	@BindView(R.id.tvUnitDistance) TextView tvUnitDistance;
	@BindView(R.id.pbCalor) ProgressBar pbCalor;
	@BindView(R.id.pbDistance) ProgressBar pbDistance;
	@BindView(R.id.pbTime) ProgressBar pbTime;
	private TextView tvEcgHeart;

	private class initEcgTask extends AsyncTask<Integer, Integer, String> {

		protected ArrayList<EcgRecord2> arrayList;

		@Override
		protected String doInBackground(Integer... params) {

			try{
				if(!isEcg()){
					return "";
				}

				long input_Time_ini = DateUtil.getDateOffset(calenderToday.getTime(), 0).getTime()/1000;
				// The end is the start of the next day minus one second, so the query range is
				// inclusive and covers exactly one day.
				long input_Time_end = DateUtil.getDateOffset(calenderToday.getTime(), +1).getTime()/1000;
				input_Time_end = input_Time_end - 1;

				arrayList = iBraceletplusHelper.queryEcgRecords2(macid, mid, input_Time_ini, input_Time_end);

				
			}catch (NullPointerException exception){
				Log.d(TAG, "initStep runOnUiThread NullPointerException occured");
			}catch (IllegalStateException exception){
				Log.d(TAG, "initStep runOnUiThread IllegalStateException occured");
			} catch(Exception e){
				Log.d(TAG, "initStep runOnUiThread Exception occured");
			}

			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					if(!isEcg()){
						return;
					}
					try{

						if(vSport!=null){
							vSport.setBackground("0","", getString(R.string.ecg_hrv_health),"");
						}
						tvEcgHeart.setText(String.valueOf(0));

						// Only the first returned record is shown. If the query threw, arrayList
						// is null and the exception is caught below.
						if(arrayList.size()>0){

							EcgRecord2 item = arrayList.get(0);
							tvEcgHeart.setText(String.valueOf(item.heartRate));

							vSport.setBackground(String.valueOf(item.healthScore),"", getString(R.string.ecg_hrv_health),"");
							// A health score of 0 to 100 becomes degrees: 75 gives 270.
							vSport.setProgress(0, item.healthScore * 360.f / 100, 0);

						}

						bTest.setVisibility(View.VISIBLE);
						setBTest(false);

					} catch (Exception e) {
						Log.d(TAG, "initEcg onPostExecute Exception occured");
					}

				}
			}, delay_show_ui_timeout);
		}


	}

	private class initStepTask extends AsyncTask<Boolean, Integer, String> {

		private int step = 0;
		private int distance = 0;
		private int calorie = 0;
		private int time = 0;
		private String note = "";
		private String note2 = "";
		private String unitText = "";

		@Override
		protected String doInBackground(Boolean... params) {

			try{
				// Without an argument there is no updateProgress flag, so nothing is computed.
				if(params.length==0){
					return "";
				}

				if(indexCurrent!=indexStep){
					return "";
				}

				boolean updateProgress = params[0];
				long input_Time_ini = DateUtil.getDateOffset(calenderToday.getTime(), 0).getTime()/1000;
				// Assumes a 86400-second day, unlike the ECG query, which asks DateUtil for the
				// next day.
				long input_Time_end = DateUtil.getDateOffset(calenderToday.getTime(), 0).getTime()/1000 + 24*60*60 - 1;

				ArrayList<SportHistoryItem> arrayList = iBraceletplusHelper.querySportHistory(macid, mid, 1,
						input_Time_ini, input_Time_end);

				int stepTotal = 0;
				for (int j = 0; j < arrayList.size(); j++) {
					SportHistoryItem ashi = arrayList.get(j);
					stepTotal += ashi.getStep();
				}

				float totalDistance = ConvertUtil.getDistance(stepTotal, height);
				if (Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE", "false"))) {
					totalDistance = ConvertUtil.getDistance2(stepTotal, height);
				}
				float totalCalorie = ConvertUtil.getCalorie(totalDistance, weight);
				// When this flag is set it overrides both the distance chosen above and the
				// calorie value.
				if (Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE3", "false"))) {
					totalDistance = ConvertUtil.getDistance3(stepTotal, height);
					totalCalorie = ConvertUtil.getCalorie3(totalDistance, weight);
				}

				// Stored live totals for this device take priority. The sum from history is used
				// only when the stored step is 0 and the caller passed true.
				step = Integer.parseInt(iBraceletplusHelper.getRunningData("P_TEMP_STEP" + macid, "0"));
				distance = Integer.parseInt(iBraceletplusHelper.getRunningData("P_TEMP_DISTANCE" + macid, "0"));
				calorie = Integer.parseInt(iBraceletplusHelper.getRunningData("P_TEMP_CALORIE" + macid, "0"));
				time = arrayList.size();

				if (step==0 && updateProgress) {
					step = stepTotal;
					distance = (int)totalDistance;
					calorie = (int) totalCalorie;
				}

				// Maps the step count onto the 0 to 360 degree ring, e.g. 3000 steps of a 4000
				// goal give 270. Integer math truncates, and steps past the goal go above 360.
				// stepGoal must be non-zero here, or the ArithmeticException is swallowed below
				// and the remaining fields keep their defaults.
				progress = step * 360 / stepGoal;

				String name = alhmMain.get(indexCurrent).get("tvName").toString();

				String unit = iBraceletplusHelper.getRunningData("DistanceUnit", "0");
				unitText = getString(R.string.unit_km);
				if(unit.equals("1")){
					distance = (int)(distance * CommonAttributes.KM2MILE);
					unitText = getString(R.string.unit_mile);
				}

				String strStepGoal = iBraceletplusHelper.getRunningData("P_GOAL_STEP", "4000");
				note = getString(R.string.target) + " " +strStepGoal+" " + getString(R.string.unit_step);
				note2 = getString(R.string.target_finish) + " " + step * 100 / stepGoal + "%";

			}catch (NullPointerException exception){
				Log.d(TAG, "initStep runOnUiThread NullPointerException occured");
			}catch (IllegalStateException exception){
				Log.d(TAG, "initStep runOnUiThread IllegalStateException occured");
			} catch(Exception e){
				Log.d(TAG, "initStep runOnUiThread Exception occured");
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					// Checked again on the UI thread, because the current page may have changed
					// during the delay.
					if(indexCurrent!=indexStep){
						return;
					}
					try {

						vSport.setBackground(String.valueOf(step), String.valueOf(R.mipmap.main_walk), note, note2);

						/* 連步測試按鈕 */
						bTest.setVisibility(View.GONE);

						vSport.setProgress(0, progress, 0);

						tvCalor.setText(""+calorie);
						// Drops the last digit, then divides by 100 to show two decimals,
						// truncated: 12345 shows 12.34.
						tvDistance.setText(""+ (distance/10) /100.f);
						tvUnitDistance.setText(unitText);
						// Each history row counts as one minute, so 135 rows show "02:15".
						tvTime.setText(String.format("%1$02d:%2$02d", time/60, time%60));
						if(pbCalor!=null) pbCalor.setProgress(progress);
						if(pbDistance!=null) pbDistance.setProgress(progress);
						if(pbTime!=null) pbTime.setProgress(time);

					} catch(Exception e){
						Log.d(TAG, "initStep onPostExecute Exception occured");
					}

				}
			}, delay_show_ui_timeout);
		}
	}

	private class loadDemoSleepTask extends AsyncTask<Long, Integer, String> {

		@Override
		protected String doInBackground(Long... params) {

			int loadDays = 1; //產生demo天數
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
			long ts = sdf.parse("2023-11-28 00:00", new ParsePosition(0)).getTime()/1000;
			// One and a half days of one-minute rows, 2160 for loadDays 1. min wraps at midnight.
			int counter = (int)(loadDays*24*60*1.5f);

			int step_type = 0;
			int seconds = 0;
			Random r = new Random();
			SportHistoryItem sportHistoryItem = new SportHistoryItem();

			for( int i=0; i<counter; i++){
				int step = 0;
				long offset = 60 * i;
				long timestamp = ts + offset;

				// Reports 0..99 percent, never 100.
				publishProgress((int)(i*100/counter));

				int min = (int)(i % (24*60));
				Log.d(TAG, "loadDemoTask posInDay " + min);

				step= r.nextInt(100);

				// a random sport type is kept for up to 60 further minutes
				if(step_type>100 && seconds<60) {

					seconds++;

				} else {

					step_type = 1;
					if(min >= 8*60 && min <= 21*60){

						step_type=1;

						if(min > 9*60 && min < 10*60){
							// A random type in 101..239, which the test above keeps for up to 60
							// more minutes.
							step_type = r.nextInt(139)+101;
							Log.d(TAG, "loadDemoTask 9:00 - 10:00 type "+step_type);
						}
						else if(min < 15*60 && min > 15*60-60){
							step_type = r.nextInt(139)+101;
							Log.d(TAG, "loadDemoTask 14:00 - 15:00 type "+step_type);
						}
						else if(min < 19*60 && min > 19*60-60){
							step_type = r.nextInt(139)+101;
							Log.d(TAG, "loadDemoTask 18:00 - 19:00 type "+step_type);
						}

					} else {

						step_type=1;

						// Only the last 15 minutes of the day match, since min never reaches
						// 24*60.
						if(min <= 24*60 && min >=24*60-15){
							step = 10;
							step_type=1;
						} else {
							step = 40;
							step_type=2;
							if(min > 21*60 && min < 22*60){
								step = 40;
							}else if(min > 22*60 && min < 23*60){
								step = 99;
							}else if(min > 0 && min < 60){
								step = 40;
							}else if(min > 2*60 && min < 3*60){
								step = 99;
							}else{
								step = 20;
							}

						}

					}
					seconds = 0;
				}
				// A single item object is overwritten each minute before it is inserted.
				sportHistoryItem.setTimestamp(timestamp);
				// The timezone label is fixed, while ts was parsed in the device's default zone.
				sportHistoryItem.setTimezone("+0800");
				sportHistoryItem.setType(step_type);
				sportHistoryItem.setStep(step);
				sportHistoryItem.setDistance(((int)(step*0.5)));
				sportHistoryItem.setCalorie(step);

				iBraceletplusHelper.insertSportHistory("02:00:47:88:A2:92", "", sportHistoryItem, true, false);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.d(TAG, "loadDemoTask " + values[0] + "%");

		}
	}

}
