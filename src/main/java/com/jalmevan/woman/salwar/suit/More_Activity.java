/*
 * Shows a full-screen exit screen that lists other apps fetched from a remote endpoint, in random
 * order. onCreate sets the layout and calls the no-argument setContentView, which wires the Yes
 * button and, if a network is up, starts AdDataExitFetch. That task posts this app's package name,
 * parses the JSON reply into arrAdData, and shuffles it into arraydata on a background thread.
 * onPostExecute then hands arraydata to showAd on the UI thread, which binds it through
 * ListViewAdapter. Tapping a row asks for confirmation before opening the store listing, and both
 * the Yes button and Back go to FolderActivity and finish this screen.
 */
package com.jalmevan.woman.salwar.suit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmevan.woman.salwar.suit.TapToStartActivity.AdData;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class More_Activity extends Activity implements View.OnClickListener {
	Button btnYes, btnNo;
	/**
	 * Endpoint that receives the POST; an empty string makes getAdDataExit skip the request.
	 */
	String morelink = "http://moreapps.example/exit.php";
	AdData ad1;
	private Context mContext;
	ListView listView;
	/**
	 * Raw body of the last reply, written by the background fetch and then parsed.
	 */
	String response;
	/**
	 * Parsed entries in server order. The list grows across fetches and is also published as the
	 * static exit list on AdData.
	 */
	ArrayList<AdData> arrAdData = new ArrayList<AdData>();
	/**
	 * Indices already drawn during the shuffle in doInBackground.
	 */
	ArrayList<Integer> rands;
	int success = 0;
	/**
	 * Shuffled copy that is shown. It is replaced in doInBackground and read in onPostExecute.
	 */
	ArrayList<AdData> arraydata = new ArrayList<AdData>();

	/**
	 * Shared holder field, reassigned on every getView call to the holder of the row being bound.
	 */
	RecordHolder recordHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout must be set before the no-argument setContentView looks up btnyes.
		setContentView(R.layout.more_layout_exit);
		mContext = this;
		setContentView();
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(getApplicationContext(), FolderActivity.class);
		startActivity(i);
		finish();
		super.onBackPressed();
	}

	private void callWhenAdNotVisible() {
	}

	/**
	 * Wires the button, then either starts the fetch or shows an offline alert; nothing retries
	 * later.
	 */
	private void setContentView() {
		btnYes = findViewById(R.id.btnyes);

		btnYes.bringToFront();

		btnYes.setOnClickListener(this);

		if (isOnline()) {
			new AdDataExitFetch().execute();
		} else {
			dialog_message("Please Check Internet Connection!!!!");
		}
	}

	/**
	 * Binds each AdData to a more_listitem_exit row, caching the row's views in a RecordHolder
	 * stored as the view tag.
	 */
	private class ListViewAdapter extends ArrayAdapter<AdData>{
		Context context;
		int layoutResourceId;
		ArrayList<TapToStartActivity.AdData> data = new ArrayList<>();

		public ListViewAdapter(Context context,int resource, ArrayList<AdData> data) {
			super(context, resource, data);
			this.layoutResourceId = resource;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Inflates only when no recycled view is offered; recycled rows reuse the holder
			// stored in their tag.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context) .getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				recordHolder = new RecordHolder();
				recordHolder.appIcon = row.findViewById(R.id.appicon);
				recordHolder.appRating = row.findViewById(R.id.apprating);
				recordHolder.appName = row.findViewById(R.id.appname);
				recordHolder.appDescription = row.findViewById(R.id.appdescription);
				row.setTag(recordHolder);
			} else {
				recordHolder = (RecordHolder) row.getTag();
			}
			AdData adData = data.get(position);
		
			// Picasso loads the icon path asynchronously into the row's ImageView.
			Picasso.with(mContext).load(adData.getApp_icon()).into(recordHolder.appIcon);
			recordHolder.appName.setText(adData.getApp_name());
			recordHolder.appDescription.setText(adData.getApp_desc());
			
			// The font is loaded from assets again on every bind.
			Typeface tf = Typeface.createFromAsset(context.getAssets(),
					"Aller_Rg.ttf");
			recordHolder.appName.setTypeface(tf);
			recordHolder.appDescription.setTypeface(tf);

			recordHolder.appName.setTextSize(18);
			recordHolder.appDescription.setTextSize(12);

			recordHolder.appRating.setImageResource(R.drawable.ad_star3);
			// The rating image is chosen at random on each bind, so a row can show different stars
			// after scrolling. nextInt(2) returns 0 or 1; for example, 1 selects ad_star2.
			Random rand = new Random();
			int n = rand.nextInt(2);
			switch (n) {
			case 0:
				recordHolder.appRating.setImageResource(R.drawable.ad_star3);
				break;
			case 1:
				recordHolder.appRating.setImageResource(R.drawable.ad_star2);
				break;
			case 2:
				recordHolder.appRating.setImageResource(R.drawable.ad_star1);
				break;

			default:
				recordHolder.appRating.setImageResource(R.drawable.ad_star3);
				recordHolder = (RecordHolder) row.getTag();
				break;
			}
			return row;
		}
	}
	/**
	 * Binds the given list to listView1 and opens the store confirmation for a tapped row.
	 */
	private void showAd(final ArrayList<AdData> arraydata) {
		boolean adFlag = true;
		if (adFlag) {
			listView = findViewById(R.id.listView1);
			ListViewAdapter adapter = new ListViewAdapter(this,	R.layout.more_listitem_exit, arraydata);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View itemView,
						int position, long id) {
					// The position indexes straight into arraydata because the adapter was built
					// from that same list.
					AdData ad = arraydata.get(position);
					gotoAppStore(ad.getApp_name(), ad.getPackage_name()); 
				}
			});
		} else {
			callWhenAdNotVisible();
		}
	}

	/**
	 * Network work and the shuffle run in doInBackground; the display happens in onPostExecute on
	 * the UI thread.
	 */
	private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			getAdDataExit();
			// If nothing was parsed, arraydata keeps its previous value (initially empty), so
			// showAd binds that list.
			if (arrAdData.size() > 0) {
				// Shuffle the fetched ads into arraydata
				Random rand = new Random();
				arraydata = new ArrayList<AdData>(arrAdData.size());
				rands = new ArrayList<Integer>(arrAdData.size());
				// Draws random indices and skips repeats until each index has been used once; i
				// advances only on a new index. Example with 3 entries: draws 2, 2, 0, 1 give
				// rands [2, 0, 1] and arraydata [e2, e0, e1].
				for (int i = 0; i < arrAdData.size();) {
					int n = rand.nextInt(arrAdData.size());
					if (!rands.contains(n)) {
						rands.add(n);
						arraydata.add(arrAdData.get(n));
						i++;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showAd(arraydata);
		}
	}
	// ************>Getting data from server<************
		private void getAdDataExit() {

			// Posts the package name, then appends one AdData per element of the reply's "data"
			// array to arrAdData.
			if (!morelink.equals("")) {
				HttpParams params = new BasicHttpParams();

				// Allows 3000 ms to connect and 5000 ms between reads.
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(params,
						timeoutConnection);
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(params, timeoutSocket);

				DefaultHttpClient httpClient = new DefaultHttpClient(params);

				// Permits all operations under the current thread's StrictMode policy; here that
				// is the background thread.
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

				HttpPost httppost = new HttpPost(morelink);

				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							3);

					String packagename = mContext.getPackageName();

					// The form body carries a single field, packagename, set to this app's id.
					nameValuePairs.add(new BasicNameValuePair("packagename",	packagename));
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							nameValuePairs);
					httppost.setEntity(entity);

					HttpResponse httpResponse;
					try {

						httpResponse = httpClient.execute(httppost);
						HttpEntity httpEntity = httpResponse.getEntity();
						response = EntityUtils.toString(httpEntity);
					} catch (Exception e) {
						e.toString();
						return;
					}
					JSONObject jsonObject;
					JSONArray jsonArray = null;
					String title = "", icon_path = "", description = "", packagenames = "";
					try {
						// Expects an object with a "data" array. getString throws on a missing
						// key, which ends the loop but keeps the entries added before it.
						jsonObject = new JSONObject(response);
						jsonArray = jsonObject.getJSONArray("data");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							title = obj.getString("app_name");
							description = obj.getString("app_desc");
							packagenames = obj.getString("package_name");
							icon_path = obj.getString("app_icon");

							AdData adData = new AdData();
							adData.setApp_name(title);
							adData.setApp_desc(description);
							adData.setPackage_name(packagenames);
							adData.setApp_icon(icon_path);

							arrAdData.add(adData);
							// Points the static exit list at this same list object on every
							// iteration.
							AdData.setArrAdDataExit(arrAdData);
						}
					} catch (JSONException e) {
						e.toString();
					}

				} catch (UnsupportedEncodingException e) {
					e.toString();
				}
			}
		}


	/**
	 * Shows a non-cancelable confirmation. Yes opens the store app via a market: URI and falls
	 * back to the web store page if no app handles that URI.
	 */
	private void gotoAppStore(String name, final String packagename) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		alertbox.setTitle(name);
		alertbox.setCancelable(false);
		String message = "Are you sure you want to open " + name
				+ " in Play Store?";
		alertbox.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								try {
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("market://details?id="
															+ packagename)));
								} catch (ActivityNotFoundException anfe) {
									// Reached only when no activity can handle the market: URI.
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ packagename)));
								}

							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		alertbox.create().show();
	}

	@Override
	public void onClick(View v) {
		// Only btnyes is registered with this listener.
		switch (v.getId()) {
		case R.id.btnyes:
			Intent i = new Intent(getApplicationContext(), FolderActivity.class);
			startActivity(i);
			finish();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Non-cancelable alert whose single OK button dismisses it.
	 */
	public void dialog_message(String msg) {
		final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(
				this).create();
		alertDialog.setTitle("Alert !");
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog.show();
	}
	
	/**
	 * Caches a row's four views so recycled rows skip findViewById.
	 */
	static class RecordHolder {
		ImageView appIcon;
		ImageView appRating;
		TextView appName;
		TextView appDescription;
	}
}
