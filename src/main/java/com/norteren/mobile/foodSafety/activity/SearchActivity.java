/*
 * Lets the user start a food search in three ways: typed text, a spoken phrase picked from the
 * recognizer's matches, or a first and second category picked from a grid. Each way ends by
 * opening SearchResultActivity with the extras "q", "cat1" and "cat2", and any extra not used is
 * set to an empty string. On creation the views are wired first, then a background task fetches
 * the category list into the grid adapter. The Handler given to the adapter treats each message's
 * what as an index into that list and opens a second-category overlay for it. The back key closes
 * the category overlay first, then the voice overlay, and only then finishes the activity.
 */
package com.norteren.mobile.foodSafety.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.adapter.FoodCategoryAdapter;
import com.norteren.mobile.foodSafety.data.FoodCategory;
import com.norteren.mobile.foodSafety.http.FoodSearchClient;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;
import com.norteren.mobile.foodSafety.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity {
	private EditText mEtWord;
	private Button mBtnBack, mBtnSearch, mBtnVoiceSearch;
	/**
	 * Kept so that doRetrieveInfoTask can skip starting a second fetch while this one is still
	 * running.
	 */
	private RetrieveUnqualityFoodCategoryTask mRetrieveUnqualityFoodCategoryTask;
	/**
	 * The same list object is given to the adapter and is filled later by the task's
	 * onPostExecute, so showSecondCategory indexes the entries the grid shows.
	 */
	private ArrayList<FoodCategory> mFoodCategoryList;
	private FoodCategoryAdapter mFoodCategoryAdapter;
	private GridView mGridView;
	private LinearLayout mLlSecondCategory, mLlSecondCategoryList,
			mLlVoiceSearchWords, mLlVoiceSearchList;
	private Handler mHandler;
	private ImageView mIvClear;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity_layout);
		init();
		// The task must start after init, because its onPostExecute adds to mFoodCategoryList and
		// refreshes the adapter that initFoodCategory creates.
		doRetrieveInfoTask();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {

		mBtnBack = (Button) findViewById(R.id.back);
		mBtnSearch = (Button) findViewById(R.id.search);
		mBtnVoiceSearch = (Button) findViewById(R.id.voice_search);
		mEtWord = (EditText) findViewById(R.id.query_input);
		mIvClear = (ImageView) findViewById(R.id.clear_input);
		mGridView = (GridView) findViewById(R.id.food_category_list);

		mBtnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Utils.hideSoftKeyBoard(SearchActivity.this);
				finish();
			}
		});

		mBtnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyBoard(SearchActivity.this);
				MobclickAgent.onEvent(SearchActivity.this, "FoodSearch");
				// A query that is empty after trimming does nothing, so the result screen never
				// opens without a term.
				String q = mEtWord.getText().toString().trim();
				if (!q.equals("")) {
					Intent intent = new Intent(SearchActivity.this,
							SearchResultActivity.class);
					intent.putExtra("q", q);
					// Empty strings rather than missing extras, because SearchResultActivity calls
					// equals on "q" and "cat2" and would fail on null.
					intent.putExtra("cat1", "");
					intent.putExtra("cat2", "");
					startActivity(intent);
				}
			}
		});

		mBtnVoiceSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without a recognizer only the toast is shown. The try still catches a failure to
				// start the recognizer activity and shows the same toast.
				if (DidSupportVoiceRecognition()) {
					try {
						Intent intent = new Intent(
								RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
						intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
								RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
						intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
								getString(R.string.start_voice_search));
						// Request code 1 is the one onActivityResult checks before reading the
						// spoken matches.
						startActivityForResult(intent, 1);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(SearchActivity.this,
								R.string.voice_not_available, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(SearchActivity.this,
							R.string.voice_not_available, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		mIvClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mEtWord.setText("");
			}
		});

		mLlSecondCategory = (LinearLayout) findViewById(R.id.second_category);
		mLlSecondCategory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the overlay itself hides it again, with no category chosen.
				mLlSecondCategory.setVisibility(View.INVISIBLE);
			}
		});
		mLlSecondCategoryList = (LinearLayout) findViewById(R.id.second_category_list);

		mLlVoiceSearchWords = (LinearLayout) findViewById(R.id.voice_search_words);
		mLlVoiceSearchList = (LinearLayout) findViewById(R.id.voice_search_list);
		mLlVoiceSearchWords.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mLlVoiceSearchWords.setVisibility(View.INVISIBLE);
			}
		});

		initFoodCategory();
	}

	private void initFoodCategory() {
		mFoodCategoryList = new ArrayList<FoodCategory>();

		// Runs on the main thread, so showSecondCategory can change views directly; msg.what must
		// be a valid index into mFoodCategoryList.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showSecondCategory(msg.what);
			}
		};

		mFoodCategoryAdapter = new FoodCategoryAdapter(SearchActivity.this,
				mFoodCategoryList, mHandler);
		mGridView.setAdapter(mFoodCategoryAdapter);
	}

	private void showSecondCategory(int pos) {
		final String firsrCategoryName = mFoodCategoryList.get(pos).fisrtCategoryName;
		final ArrayList<String> secondCategoryNames = mFoodCategoryList
				.get(pos).secondCategoryNames;
		
		mLlSecondCategoryList.removeAllViews();

		// Number of six-slot rows, rounded up: 13 names give 13 / 6 = 2 with a remainder, so 3
		// rows; 12 names give exactly 2.
		int count = 0;
		if (secondCategoryNames.size() % 6 == 0) {
			count = secondCategoryNames.size() / 6;
		} else {
			count = secondCategoryNames.size() / 6 + 1;
		}
		// A category with no second-level names skips the overlay and searches directly by the
		// first category alone.
		if (count == 0) {
			Intent intent = new Intent(SearchActivity.this,
					SearchResultActivity.class);
			intent.putExtra("q", "");
			intent.putExtra("cat1", firsrCategoryName);
			intent.putExtra("cat2", "");
			startActivity(intent);
		} else {
			
			// One holder is reused for every row. Its fields are overwritten on each pass, and
			// each listener captures its own final string, so the reuse does not mix up clicks.
			ViewHolder holder = new ViewHolder();
			
			for (int i = 0; i < count; i++) {
				View view = null;
				// Even and odd rows use two different row layouts, which alternate down the
				// overlay.
				if (i % 2 == 0) {
					view = LayoutInflater.from(this).inflate(
							R.layout.second_category_listitem1, null);	
				} else {
					view = LayoutInflater.from(this).inflate(
							R.layout.second_category_listitem2, null);
				}
				
				holder.name1 = (TextView) view.findViewById(R.id.name1);
				holder.name2 = (TextView) view.findViewById(R.id.name2);
				holder.name3 = (TextView) view.findViewById(R.id.name3);
				holder.name4 = (TextView) view.findViewById(R.id.name4);
				holder.name5 = (TextView) view.findViewById(R.id.name5);
				holder.name6 = (TextView) view.findViewById(R.id.name6);

				// index starts at the row's first slot and moves on once per filled slot. Slots
				// past the end of the list keep the layout's own text and get no listener. For
				// example, with 8 names row 1 fills name1 and name2 from indices 6 and 7 and
				// leaves the other four untouched.
				int index = i * 6;
				if (index < secondCategoryNames.size()) {
					final String secondCategory = secondCategoryNames
							.get(index);
					holder.name1.setText(secondCategory);
					// The very first name is highlighted and searches with an empty cat2, so it
					// acts as the whole first category rather than as a second category of its
					// own.
					if (i == 0) {
						holder.name1.setBackgroundColor(Color.rgb(175, 216,
								255));
						holder.name1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(SearchActivity.this,
										SearchResultActivity.class);
								intent.putExtra("q", "");
								intent.putExtra("cat1", firsrCategoryName);
								intent.putExtra("cat2", "");
								mLlSecondCategory.setVisibility(View.INVISIBLE);
								startActivity(intent);
							}
						});
					} else {
						holder.name1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(SearchActivity.this,
										SearchResultActivity.class);
								intent.putExtra("q", "");
								intent.putExtra("cat1", firsrCategoryName);
								intent.putExtra("cat2", secondCategory);
								mLlSecondCategory.setVisibility(View.INVISIBLE);
								startActivity(intent);
							}
						});
					}
					index++;
				}
				if (index < secondCategoryNames.size()) {
					final String secondCategory = secondCategoryNames
							.get(index);
					holder.name2.setText(secondCategory);
					holder.name2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									SearchActivity.this,
									SearchResultActivity.class);
							intent.putExtra("q", "");
							intent.putExtra("cat1", firsrCategoryName);
							intent.putExtra("cat2", secondCategory);
							mLlSecondCategory.setVisibility(View.INVISIBLE);
							startActivity(intent);
						}
					});
					index++;
				}
				if (index < secondCategoryNames.size()) {
					final String secondCategory = secondCategoryNames
							.get(index);
					holder.name3.setText(secondCategory);
					holder.name3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									SearchActivity.this,
									SearchResultActivity.class);
							intent.putExtra("q", "");
							intent.putExtra("cat1", firsrCategoryName);
							intent.putExtra("cat2", secondCategory);
							mLlSecondCategory.setVisibility(View.INVISIBLE);
							startActivity(intent);
						}
					});
					index++;
				}
				if (index < secondCategoryNames.size()) {
					final String secondCategory = secondCategoryNames
							.get(index);
					holder.name4.setText(secondCategory);
					holder.name4.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									SearchActivity.this,
									SearchResultActivity.class);
							intent.putExtra("q", "");
							intent.putExtra("cat1", firsrCategoryName);
							intent.putExtra("cat2", secondCategory);
							mLlSecondCategory.setVisibility(View.INVISIBLE);
							startActivity(intent);
						}
					});
					index++;
				}
				if (index < secondCategoryNames.size()) {
					final String secondCategory = secondCategoryNames
							.get(index);
					holder.name5.setText(secondCategory);
					holder.name5.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									SearchActivity.this,
									SearchResultActivity.class);
							intent.putExtra("q", "");
							intent.putExtra("cat1", firsrCategoryName);
							intent.putExtra("cat2", secondCategory);
							mLlSecondCategory.setVisibility(View.INVISIBLE);
							startActivity(intent);
						}
					});
					index++;
				}
				if (index < secondCategoryNames.size()) {
					final String secondCategory = secondCategoryNames
							.get(index);
					holder.name6.setText(secondCategory);
					holder.name6.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									SearchActivity.this,
									SearchResultActivity.class);
							intent.putExtra("q", "");
							intent.putExtra("cat1", firsrCategoryName);
							intent.putExtra("cat2", secondCategory);
							mLlSecondCategory.setVisibility(View.INVISIBLE);
							startActivity(intent);
						}
					});
				}
				mLlSecondCategoryList.addView(view);
			}
			// A single row gets an extra empty row of the second layout added after it, so the
			// overlay always shows at least two rows.
			if (count==1) {
				mLlSecondCategoryList.addView(LayoutInflater.from(this).inflate(
						R.layout.second_category_listitem2, null));
			}
			// Shown only after every row is built. removeAllViews above clears any rows left from
			// a category opened earlier.
			mLlSecondCategory.setVisibility(View.VISIBLE);
		}

	}

	static class ViewHolder {
		public TextView name1, name2, name3, name4, name5, name6;
	}

	/**
	 * Returns true whenever back is handled here, so the system does not also act on it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The category overlay is checked before the voice overlay, and each press closes only
			// one of them.
			if (mLlSecondCategory.isShown()) {
				mLlSecondCategory.setVisibility(View.INVISIBLE);
			} else if (mLlVoiceSearchWords.isShown()) {
				mLlVoiceSearchWords.setVisibility(View.INVISIBLE);
			} else {
				finish();
			}

			status = true;
		} else {
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}

	private boolean DidSupportVoiceRecognition() {
		// Check to see if a recognition activity is present
		PackageManager pm = getPackageManager();
		// Asks the package manager for activities that handle the speech action. An empty result
		// means no recognizer is installed.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a successful result for request code 1 is used; a cancelled recognition shows
		// nothing.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			ArrayList<String> textMatchList = (ArrayList<String>) data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			showVoiceSearchWords(textMatchList);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds one tappable row per spoken match, replacing any earlier rows, and each row searches
	 * with its trimmed text as the query and no categories.
	 */
	private void showVoiceSearchWords(ArrayList<String> results) {
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		mLlVoiceSearchList.removeAllViews();
		for (int i = 0; i < results.size(); i++) {
			View view = mLayoutInflater.inflate(R.layout.voice_search_listitem,
					null);
			TextView tv = (TextView) view.findViewById(R.id.result_word);
			tv.setText(results.get(i));
			final String q = results.get(i);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SearchActivity.this,
							SearchResultActivity.class);
					intent.putExtra("q", q.trim());
					intent.putExtra("cat1", "");
					intent.putExtra("cat2", "");
					mLlVoiceSearchWords.setVisibility(View.INVISIBLE);
					startActivity(intent);
				}
			});
			mLlVoiceSearchList.addView(view);
		}

		mLlVoiceSearchWords.setVisibility(View.VISIBLE);
	}

	private void doRetrieveInfoTask() {
		// A new task is created only when none exists or the last one is no longer running. An
		// AsyncTask instance cannot be executed twice, which is why a fresh one is made.
		if (mRetrieveUnqualityFoodCategoryTask == null
				|| mRetrieveUnqualityFoodCategoryTask.getStatus() != Status.RUNNING) {
			mRetrieveUnqualityFoodCategoryTask = new RetrieveUnqualityFoodCategoryTask(
					this);
			mRetrieveUnqualityFoodCategoryTask.execute();
		}
	}

	/**
	 * Fetches the category list off the main thread and keeps the response in json for
	 * onPostExecute, which fills the shared list on the main thread.
	 */
	class RetrieveUnqualityFoodCategoryTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private JSONObject json = null;

		public RetrieveUnqualityFoodCategoryTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			// Cancelling here keeps onPostExecute from being called, so without a network the grid
			// stays empty.
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				cancel(true);
				Toast.makeText(mContext,
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the background thread; a null result leaves the grid unchanged.
			json = FoodSearchClient.getFoodCategory();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A status of 0 is taken as success; any other status, or no response, is ignored
			// without a message.
			if (json != null && json.optInt("status") == 0) {
				JSONArray list = json.optJSONArray("data");
				for (int i = 0; i < list.length(); i++) {
					JSONObject object = list.optJSONObject(i);
					FoodCategory entity = new FoodCategory(object);
					mFoodCategoryList.add(entity);
				}
				// The first category in the response is dropped after parsing, so grid positions
				// and list indices stay aligned from the second entry on.
				mFoodCategoryList.remove(0);

				mFoodCategoryAdapter.refresh(mFoodCategoryList);
			}
		}
	}
}
