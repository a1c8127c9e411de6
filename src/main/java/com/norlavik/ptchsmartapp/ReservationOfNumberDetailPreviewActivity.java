/*
 * Collects the details of a number reservation and submits it to a remote service. onCreate fills
 * the read-only fields from the launching intent and takes the patient from the stored
 * personal_info row, or opens the settings screen when there is none. Each button opens another
 * screen or a picker, and onActivityResult routes the answers back by request code: 100 picks a
 * patient, 200 a gallery image, 300 a camera photo, 400 a description, 500 settings. Submitting
 * runs checkRFlag and then reservationProcess on a worker thread; both write shared fields that
 * the main-thread Handler reads once it gets the finished message.
 */
package com.norlavik.ptchsmartapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity: Reservation Of Number Detail Preview
 */
public class ReservationOfNumberDetailPreviewActivity extends
		SherlockFragmentActivity {

	/**
	 * One builder is reused for every dialog, so each show call first overwrites its title,
	 * message and button.
	 */
	private AlertDialog.Builder alert;
	private Camera camera;
	/**
	 * Set by the gallery or camera result; reservationProcess reads the path of the photo to
	 * upload from it.
	 */
	private Uri fileUri;
	/**
	 * Target file of the camera capture, kept in onSaveInstanceState so the request-300 result can
	 * still find it after the activity is recreated.
	 */
	private File getFile;
	private ImageView regPhoto;
	private EditText regName, regId;
	private ProgressDialog pdialog;
	private JSONArray articleArray = null;
	private databaseHelper database;

	private int cameraId = 0;
	private Bitmap bitmap;

	/**
	 * Patient data that goes into the reservation request, taken from the database row, the
	 * patient picker (100) or the settings screen (500).
	 */
	private String getId, getName, getTel, getEmail, getBirthYear,
			getBirthMonth, getBirthDay;

	/**
	 * Written on the worker thread by reservationProcess and read by the Handler only after that
	 * thread has sent its message.
	 */
	private String pageVisible, pageFinalRegNo, pageMsg, pageArriveMsg,
			fileResponseString;
	private boolean reservationProcess;

	/**
	 * An empty getFileName means no photo, and the request then goes through jsonParser instead of
	 * a multipart upload.
	 */
	private String getFileName = "", conditionDesc = "";

	private String regDate, regRoom, regDepName, regDepNo, regRegNo,
			regDorName, regDorNo, regSection;

	private String revservationUrl = ServerAddress.of("203.0.113.10") + "/PhoneRegisterJson/PtchRegProcess.aspx";
	private String checkRflagUrl = ServerAddress.of("203.0.113.10") + "/PhoneRegisterJson/PtchRegCheck.aspx";
	/**
	 * One client per activity instance; every photo upload goes through it.
	 */
	private HttpClient client = new DefaultHttpClient();
	/**
	 * Sent as Rflag; it stays "N" or keeps its last value when checkRFlag cannot read a new one.
	 */
	private String regRflag = "N";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_of_number_preview);

		// variable init
		pdialog = new ProgressDialog(
				ReservationOfNumberDetailPreviewActivity.this,
				ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alert = new AlertDialog.Builder(this);
		database = new databaseHelper(this);
		// Restores the camera target file saved before the activity was recreated.
		if (savedInstanceState != null) {
			getFile = (File) savedInstanceState.getSerializable("getFile");
		}

		// get intent
		Intent intent = getIntent();
		regDate = intent.getStringExtra("rdate");
		regRoom = intent.getStringExtra("rroom");
		regDepName = intent.getStringExtra("rdep_name");
		regDepNo = intent.getStringExtra("rdep_no");
		regRegNo = intent.getStringExtra("rreg_no");
		regDorName = intent.getStringExtra("rdor_name");
		regDorNo = intent.getStringExtra("rdor_no");
		regSection = intent.getStringExtra("rsection");

		TextView regDateView = (TextView) findViewById(R.id.reg_date),
				regDepView = (TextView) findViewById(R.id.reg_dep),
				regNumView = (TextView) findViewById(R.id.reg_number),
				regDorView = (TextView) findViewById(R.id.reg_dor),
				regSectionView = (TextView) findViewById(R.id.reg_section);
		regName = (EditText) findViewById(R.id.reg_name);
		regId = (EditText) findViewById(R.id.reg_id);
		ImageView addData = (ImageView) findViewById(R.id.reg_add_data);
		regPhoto = (ImageView) findViewById(R.id.reg_image_preview);
		Button regTakePhoto = (Button) findViewById(R.id.reg_take_photo), regWriteDesc = (Button) findViewById(R.id.reg_write_desc), regSubmit = (Button) findViewById(R.id.reg_submit);

		// write data to views
		regDateView.setText(regDate);
		regDepView.setText(regDepName);
		regNumView.setText(regRegNo);
		regDorView.setText(regDorName);
		regSectionView.setText(regSection);

		// get db data
		Cursor p_cursor = database.getAll("personal_info",
				" WHERE _ID = 1 ORDER BY _ID DESC");
		// The loop below never moves the cursor, so every pass reads the first row, which the
		// query limits to _ID 1.
		p_cursor.moveToFirst();
		if (p_cursor.getCount() > 0) {
			for (int i = 0; i < p_cursor.getCount(); i++) {
				getId = p_cursor.getString(1);
				getName = p_cursor.getString(2);
				getTel = p_cursor.getString(3);
				getEmail = p_cursor.getString(4);
				getBirthYear = p_cursor.getString(5);
				getBirthMonth = p_cursor.getString(6);
				getBirthDay = p_cursor.getString(7);

				// display first record
				regName.setText(getName);
				regId.setText(getId);
			}
		} else {
			// With no stored personal data, the settings screen is opened with fromRev=1, and its
			// result comes back as request 500.
			Intent intent_mysetting = new Intent();
			Bundle bundle_mysetting = new Bundle();
			bundle_mysetting.putString("fromRev", "1");
			intent_mysetting.setClass(
					ReservationOfNumberDetailPreviewActivity.this,
					MySettingsMyDataActivity.class);
			intent_mysetting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent_mysetting.putExtras(bundle_mysetting);
			startActivityForResult(intent_mysetting, 500);
		}
		p_cursor.close();

		// call mndata list
		addData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen patient comes back as request 100 and replaces the fields taken from
				// the database.
				Intent intent = new Intent();
				intent.setClass(
						ReservationOfNumberDetailPreviewActivity.this,
						ReservationOfNumberDetailPreviewGetListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 100);
			}
		});

		// get image from gallery
		regPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(android.content.Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 200);
			}
		});

		// take photo event
		regTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mkdir only creates the last folder and leaves an existing one alone, so calling
				// it on every tap is harmless.
				File tempFolder = new File(android.os.Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/ptch_app");
				tempFolder.mkdir();
				File file = new File(android.os.Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/ptch_app", "pthc_android_"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg");
				// taken as the photo once the camera has written it
				getFile = file;

				// capture image
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full-size image to this file, so the request-300 result
				// gets no bitmap in its intent and reads the file instead.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)); // set the
																	// image
																	// file name
				startActivityForResult(intent, 300);
			}
		});

		// write condition description
		regWriteDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The current text is passed along so the description screen opens with it; the
				// edited text comes back as request 400.
				bundle.putString("conditionDesc", conditionDesc);
				intent.setClass(
						ReservationOfNumberDetailPreviewActivity.this,
						ReservationOfNumberDetailPreviewWriteDescActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle);
				startActivityForResult(intent, 400);
			}
		});

		// click event to register
		regSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Created inside the click handler on the main thread, so handleMessage runs there
				// and can touch views and start activities.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						pdialog.cancel();

						// false means no usable reply and shows the generic message; true with
						// visable equal to "true" opens the result screen; any other reply shows
						// the server's own Msg.
						if (reservationProcess) {
							if (pageVisible.equals("true")) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("RegNo", pageFinalRegNo);
								bundle.putString("Msg", pageMsg);
								bundle.putString("ArriveMsg", pageArriveMsg);
								intent.setClass(
										ReservationOfNumberDetailPreviewActivity.this,
										ReservationOfNumberResultActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtras(bundle);
								startActivity(intent);
								// finish removes this form so Back from the result screen cannot
								// lead to a second submit.
								finish();
							} else {
								alert.setTitle(getString(R.string.resevation_number_detail_preview_submit_title));
								alert.setMessage(pageMsg);
								alert.setPositiveButton(
										getString(R.string.resevation_number_detail_preview_submit_btn),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});

								alert.show();
							}
						} else {
							// Reached when the reply could not be read at all, for example after a
							// network error or a missing key.
							alert.setTitle(getString(R.string.resevation_number_detail_preview_submit_title));
							alert.setMessage(getString(R.string.resevation_number_detail_preview_submit_msg));
							alert.setPositiveButton(
									getString(R.string.resevation_number_detail_preview_submit_btn),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});

							alert.show();
						}
					}
				};

				// Not cancelable, so the user cannot work with the form until the worker's message
				// arrives and cancels the spinner.
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setMessage(getString(R.string.dialog_progressing));
				pdialog.setCancelable(false);
				pdialog.show();

				new Thread(new Runnable() {
					public void run() {
						// Must run before reservationProcess, which puts regRflag into its query
						// string.
						checkRFlag();
						reservationProcess = reservationProcess();

						// Sent after both calls have set their fields, so the Handler always sees
						// the complete result.
						handler.sendEmptyMessage(0);
					}
				}).start();

			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(regDepName);

	}// OnCreate

	/**
	 * check r flag
	 */
	private void checkRFlag() {
		// get site items data from jsonparser method
		try {
			// A null getId makes URLEncoder throw; the outer catch handles it and regRflag keeps
			// its previous value.
			String currentUrl = checkRflagUrl;
			currentUrl += "?id="+ URLEncoder.encode(getId, "utf-8");
			
			jsonParser jParser = new jsonParser();
			JSONObject json = null;
			try {
				// Blocks the worker thread until the parser's result is ready.
				json = jParser.execute(currentUrl).get();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (ExecutionException e1) {
				e1.printStackTrace();
			}
			// When the fetch failed, json is null and the read below throws, which is caught so
			// submission can go on with the old flag.
			try {
				// read r flag from response
				regRflag = json.getString("rflag");
				
				Log.d("url", currentUrl);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("url", e.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * check process has been success
	 */
	private boolean reservationProcess() {

		try {
			boolean returnVal = false;
			// Joins the three parts with slashes, for example 1985, 3 and 7 become "1985/3/7".
			String getBirth = getBirthYear + "/" + getBirthMonth + "/"
					+ getBirthDay;

			// get site items data from jsonparser method
			String currentUrl = revservationUrl;
			// Every value is UTF-8 URL-encoded; a null String reaching encode throws, and the
			// outer catch turns that into false.
			currentUrl += "?RegNo=" + URLEncoder.encode(getId, "utf-8") + "&OpdDate=" + URLEncoder.encode(regDate, "utf-8") + "&DocCode=" + URLEncoder.encode(regDorNo, "utf-8") + "&DepNo=" + 
					URLEncoder.encode(regDepNo, "utf-8") + "&TimeShift=" + URLEncoder.encode(regSection, "utf-8") + "&Rflag=" + URLEncoder.encode(regRflag, "utf-8") + "&RoomNo=" + URLEncoder.encode(regRoom, "utf-8") + "&Pname=" + 
					URLEncoder.encode(getName, "utf-8") + "&Birth=" + URLEncoder.encode(getBirth, "utf-8") + "&TelNo=" + URLEncoder.encode(String.valueOf(getTel), "utf-8") + "&Email=" + URLEncoder.encode(String.valueOf(getEmail), "utf-8") +
					"&SymptomsPicPath=" + URLEncoder.encode(getFileName, "utf-8") + "&SymptomsDescription=" + URLEncoder.encode(conditionDesc, "utf-8");
			
			jsonParser jParser = new jsonParser();
			JSONObject json = null;

			// Without a photo the request goes through jsonParser; with one the same URL, query
			// string included, receives a multipart POST.
			if (getFileName.isEmpty()) {
				try {
					json = jParser.execute(currentUrl).get();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (ExecutionException e1) {
					e1.printStackTrace();
				}
			} else {
				// upload the photo together with the request
				try {
					// fileUri comes from the gallery or camera result; if its path is not an
					// existing file, json stays null and the method returns false.
					File sourceFile = new File(fileUri.getPath());

					if (sourceFile.isFile()) {
						uploadUserPhoto(sourceFile, currentUrl);
						Log.d("File Uploaded", "ok");
						
						// fileResponseString is null when the upload failed, so this parse throws
						// and is caught, and json stays null.
						json = new JSONObject(fileResponseString);
					}
				} catch (Exception e) {
					Log.d("Upload Exception", e.toString());
				}
			}
			
			// returnVal becomes true only when all five keys are read; a null json or any missing
			// key leaves it false.
			try {
				// getting JSON Array from URL
				articleArray = json.getJSONArray("items");
				pageVisible = json.getString("visable");
				pageFinalRegNo = json.getString("RegNo");
				pageMsg = json.getString("Msg");
				pageArriveMsg = json.getString("ArriveMsg");
				returnVal = true;
				Log.d("url", currentUrl);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("url", e.toString());
			}

			return returnVal;
		} catch (Exception e) {
			Log.d("Process Exception", e.toString());
			return false;
		}
	}

	/**
	 * A cancelled screen or picker gives a result code other than RESULT_OK, which no branch
	 * matches, so it changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// result for select mn data
		if (requestCode == 100 && resultCode == RESULT_OK) {
			getId = data.getStringExtra("getId");
			getName = data.getStringExtra("getName");
			getTel = data.getStringExtra("getTel");
			getEmail = data.getStringExtra("getEmail");
			getBirthYear = data.getStringExtra("getBirthYear");
			getBirthMonth = data.getStringExtra("getBirthMonth");
			getBirthDay = data.getStringExtra("getBirthDay");
			regName.setText(getName);
			regId.setText(getId);

		}

		InputStream stream = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// get image from gallery
		if (requestCode == 200 && resultCode == RESULT_OK) {
			try {
				// Frees the pixels of the previous preview before a new image replaces it.
				if (bitmap != null) {
					bitmap.recycle();
				}

				stream = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(stream);

				// Quality 50 trades size for detail; these JPEG bytes are what gets written to the
				// file below.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

				// calculate height and width from image
				float getWidth = bitmap.getWidth();
				float getHeight = bitmap.getHeight();
				float newWidth = 100f;
				// Keeps the aspect ratio at a width of 100, for example 1600 by 1200 gives
				// 100/1600*1200 = 75.
				float newHeight = newWidth / getWidth * getHeight;
				// resize bitmap
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) newWidth,
						(int) newHeight, true);
				regPhoto.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// the picked picture, as compressed above, not the small preview
			byte[] byteArray = baos.toByteArray();

			// A timestamped name makes each picked image a new file rather than overwriting the
			// previous one.
			File tempFolder = new File(android.os.Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/ptch_app");
			tempFolder.mkdir();
			File file = new File(android.os.Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/ptch_app", "pthc_android_"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg");
			fileUri = Uri.fromFile(file);

			getFile = file;
			// A non-empty name switches reservationProcess to the upload path and is also sent as
			// SymptomsPicPath.
			getFileName = file.getName();

			FileOutputStream outStream;
			try {
				outStream = new FileOutputStream(file);
				outStream.write(byteArray);
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		if (requestCode == 300 && resultCode == RESULT_OK) {
			// The camera has already written the file named in the capture intent, so only its URI
			// and name need to be recorded.
			fileUri = Uri.fromFile(getFile);
			getFileName = getFile.getName();
			// Asks the media scanner to index the new photo so it shows up in the device gallery.
			galleryAddPic(getFile);
			try {
				if (bitmap != null) {
					bitmap.recycle();
				}

				stream = getContentResolver().openInputStream(fileUri);
				bitmap = BitmapFactory.decodeStream(stream);

				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

				// calculate height and width from image
				float getWidth = bitmap.getWidth();
				float getHeight = bitmap.getHeight();
				float newWidth = 100f;
				float newHeight = newWidth / getWidth * getHeight;
				// resize bitmap
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) newWidth,
						(int) newHeight, true);
				regPhoto.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Replaces the earlier description; a cancelled screen leaves it unchanged.
		if (requestCode == 400 && resultCode == RESULT_OK) {
			conditionDesc = data.getStringExtra("conditionDesc");
		}

		// Same fields as request 100, filled in by the settings screen opened when no personal
		// data was stored.
		if (requestCode == 500 && resultCode == RESULT_OK) {
			getId = data.getStringExtra("getId");
			getName = data.getStringExtra("getName");
			getTel = data.getStringExtra("getTel");
			getEmail = data.getStringExtra("getEmail");
			getBirthYear = data.getStringExtra("getBirthYear");
			getBirthMonth = data.getStringExtra("getBirthMonth");
			getBirthDay = data.getStringExtra("getBirthDay");
			regName.setText(getName);
			regId.setText(getId);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// getFile is Serializable, so the bundle can carry the pending camera target across
		// recreation.
		outState.putSerializable("getFile", getFile);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the action bar gets no extra items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean mainIntentResult = true;
		switch (item.getItemId()) {
		// The action-bar home arrow closes this screen.
		case android.R.id.home:
			finish();
			break;
		default:
			mainIntentResult = super.onOptionsItemSelected(item);
			break;
		}

		return mainIntentResult;
	}

	/**
	 * The scan broadcast carries the file URI as its data.
	 */
	private void galleryAddPic(File f) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Upload photo to server
	 * 
	 * @param image
	 * @param url
	 */
	public void uploadUserPhoto(File image, String url) {

		// Cleared first so that a failed upload cannot leave a reply from an earlier attempt for
		// reservationProcess to read.
		fileResponseString = null;
		try {
			HttpPost httppost = new HttpPost(url);
			FileBody fb = new FileBody(image);

			MultipartEntityBuilder multipartEntity = MultipartEntityBuilder
					.create();
			// BROWSER_COMPATIBLE mode writes the part headers the way web browsers do.
			multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartEntity.addPart("SymptomsPicPath", fb);
			httppost.setEntity(multipartEntity.build());
			// The response handler runs within this call on the same thread, so fileResponseString
			// is set before the method returns.
			client.execute(httppost, new PhotoUploadResponseHandler());
		} catch (Exception e) {
			Log.d("UPLOAD ERROR", "" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns nothing; it passes the reply back through fileResponseString.
	 */
	private class PhotoUploadResponseHandler implements
			ResponseHandler<Object> {

		public Object handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			// Reads the whole reply body as a string, which reservationProcess then parses as
			// JSON.
			HttpEntity r_entity = response.getEntity();
			// Read response from a server
			fileResponseString = EntityUtils.toString(r_entity);

			return null;
		}
	}
}
