/*
 * Runs a news search screen that takes a query from the text box, from a history row or from a
 * voice result. Each query is stored in the history table and sent to
 * IndrusrtyNewsClient.newsSearch by a NewsSearchTask, 15 entries at a time. The fields q and page
 * are shared by all callers: each new search (Constants.GET) resets page to 0, and the footer's
 * next-page tap (Constants.GET_MORE) raises it. The task's onPostExecute then replaces or extends
 * mIndrustryNewstList and switches between the list, the no-result text and the footer. Emptying
 * the input rebuilds the history panel and shows it in place of the results.
 */
package com.norteren.mobile.foodSafety.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.adapter.NewsSearchAdapter;
import com.norteren.mobile.foodSafety.data.IndrustryNews;
import com.norteren.mobile.foodSafety.db.MyDBAdapter;
import com.norteren.mobile.foodSafety.http.IndrusrtyNewsClient;
import com.norteren.mobile.foodSafety.utils.Constants;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsSearchActivity extends BaseActivity {

	private Button mBtnBack;
	private EditText mEtQuery;
	private ImageView mIvClearInput;
	private Button mBtnSearch;
	private Button mBtnVoiceSearch;
	private LinearLayout mLlHistory;
	private ArrayList<String> mHistory;
	private ListView mListView;
	private ArrayList<IndrustryNews> mIndrustryNewstList;
	private NewsSearchAdapter mNewsSearchAdapter;
	private NewsSearchTask mNewsSearchTask;
	private TextView mFootViewText;
	private View footerView;
	/**
	 * The query word read by every task; it is kept between pages, so GET_MORE repeats the last
	 * search.
	 */
	private String q;
	/**
	 * Zero-based page index, read by doInBackground after doNewsSearchTask has raised it for
	 * GET_MORE.
	 */
	private int page;
	private MyDBAdapter mMyDBAdapter;
	/**
	 * Page size, used both as the count asked for and as the step of the offset; page 2 starts at
	 * 2 * 15 = 30.
	 */
	private final int ENTRY_NUM = 15;
	private LinearLayout mLlVoiceSearchWords;
	private LinearLayout mLlVoiceSearchList;
	private TextView mTvNoResult;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_search_activity_layout);
		page = 0;
		init();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		mMyDBAdapter = MyDBAdapter.getInstance(this);
		mBtnBack = (Button) findViewById(R.id.back);
		mEtQuery = (EditText) findViewById(R.id.query_input);
		mIvClearInput = (ImageView) findViewById(R.id.clear_input);
		mBtnSearch = (Button) findViewById(R.id.search);
		mBtnVoiceSearch = (Button) findViewById(R.id.voice_search);
		mLlHistory = (LinearLayout) findViewById(R.id.history_query);
		mListView = (ListView) findViewById(R.id.news_search_list);
		mTvNoResult = (TextView) findViewById(R.id.no_result);

		mBtnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		mEtQuery.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Only an empty field switches back to history; typing a word leaves the current
			// results on screen until a search runs.
			public void afterTextChanged(Editable s) {
				if (mEtQuery.getText().toString().equals("")) {
					initHistoryQuery();
					mLlHistory.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					mTvNoResult.setVisibility(View.GONE);
				}
			}
		});

		mIvClearInput.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				mEtQuery.setText("");
			}
		});

		mBtnSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideSoftKeyboard();
				// The query is trimmed, and a blank query neither saves history nor starts a
				// search, and keeps the word in use for the next page.
				String query = mEtQuery.getText().toString().trim();
				if (!query.equals("")) {
					q = query;
					mMyDBAdapter.insertHistoryQuery(q);
					page = 0;
					doNewsSearchTask(Constants.GET);
				}
			}
		});

		mBtnVoiceSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (DidSupportVoiceRecognition()) {
					try {
						Intent intent = new Intent(
								RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
						intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
								RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
						intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
								getString(R.string.start_voice_search));
						// Request code 1 is the only one onActivityResult acts on.
						startActivityForResult(intent, 1);
					} catch (Exception e) {
						// If starting the recognizer throws even though a matching activity
						// exists, the user sees the same toast as on a device without one.
						e.printStackTrace();
						Toast.makeText(NewsSearchActivity.this,
								R.string.voice_not_available, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(NewsSearchActivity.this,
							R.string.voice_not_available, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		mLlVoiceSearchWords = (LinearLayout) findViewById(R.id.voice_search_words);
		mLlVoiceSearchList = (LinearLayout) findViewById(R.id.voice_search_list);
		mLlVoiceSearchWords.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				// Tapping the overlay hides it without starting a search.
				mLlVoiceSearchWords.setVisibility(View.INVISIBLE);
			}
		});

		mIndrustryNewstList = new ArrayList<IndrustryNews>();
		// The adapter is given this same list; onPostExecute fills it and calls refresh, and the
		// adapter is attached to the ListView only on a non-empty GET while no footer exists.
		mNewsSearchAdapter = new NewsSearchAdapter(this, mIndrustryNewstList);
		mHistory = new ArrayList<String>();
		// Fills the history panel at start, before any search has run.
		initHistoryQuery();

	}

	/**
	 * Builds the next-fifteen footer, whose tap asks for GET_MORE; onPostExecute calls this before
	 * setAdapter, so the footer is in place when the adapter is attached.
	 */
	private void addFooterView() {
		footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_view_layout, null);
		mFootViewText = (TextView) footerView.findViewById(R.id.footer_view);
		mFootViewText.setText(R.string.next_fifteen);
		footerView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				doNewsSearchTask(Constants.GET_MORE);

			}
		});
		mListView.addFooterView(footerView);
	}

	/**
	 * Rebuilds the history panel from the database and skips repeated queries. If the table is
	 * empty, nothing is cleared.
	 */
	private void initHistoryQuery() {
		// Column 1 of each history row holds the query text.
		Cursor cur = mMyDBAdapter.getAllHistoryQuery();
		if (cur.getCount() != 0) {
			mLlHistory.removeAllViews();
			mHistory.clear();

			while (cur.moveToNext()) {
				final String query = cur.getString(1);
				// Duplicates are checked against mHistory, which is rebuilt during this pass, so
				// only the first row for each text in cursor order gets a view.
				if (!isDuplicated(query)) {
					View view = LayoutInflater.from(this).inflate(
							R.layout.search_history_listitem, null);
					TextView searchQuery = (TextView) view
							.findViewById(R.id.history_query);
					searchQuery.setText(query);
					mHistory.add(query);

					// Each row is inserted at index 0, so the panel shows rows in reverse cursor
					// order: rows a, b, c appear as c, b, a.
					mLlHistory.addView(view, 0);
					searchQuery.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							hideSoftKeyboard();
							q = query;
							// Setting the text fires afterTextChanged, which does nothing because
							// the text is not empty.
							mEtQuery.setText(q);
							page = 0;
							doNewsSearchTask(Constants.GET);
						}
					});
				}

			}
			cur.close();

			// The clear-history row is added after the loop, so it sits below all history rows.
			View footView = LayoutInflater.from(this).inflate(
					R.layout.clear_history_layout, null);
			footView.findViewById(R.id.clear).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							clearHistory();
						}
					});
			mLlHistory.addView(footView);
		} else {
			cur.close();
		}
	}

	/**
	 * Clears the panel views and the table but leaves mHistory as it is; the next initHistoryQuery
	 * clears it only when the table has rows again.
	 */
	private void clearHistory() {
		mLlHistory.removeAllViews();
		mMyDBAdapter.deleteHistoryQuery();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first hides the voice-result overlay when it is shown, and closes the screen
			// only when it is not.
			if (mLlVoiceSearchWords.isShown()) {
				mLlVoiceSearchWords.setVisibility(View.INVISIBLE);
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * True when at least one activity can handle ACTION_RECOGNIZE_SPEECH.
	 */
	private boolean DidSupportVoiceRecognition() {
		PackageManager pm = getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (list.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed recognition shows nothing.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			ArrayList<String> result = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			showVoiceSearchWords(result);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Turns each recognised phrase into a tappable row and shows the overlay. A tap stores the
	 * phrase as history, searches its trimmed form from page 0, and hides the overlay again.
	 */
	private void showVoiceSearchWords(ArrayList<String> result) {
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		mLlVoiceSearchList.removeAllViews();
		for (int i = 0; i < result.size(); i++) {
			View view = mLayoutInflater.inflate(R.layout.voice_search_listitem,
					null);
			TextView mTvResultWord = (TextView) view
					.findViewById(R.id.result_word);
			mTvResultWord.setText(result.get(i));
			final String query = result.get(i);
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					mMyDBAdapter.insertHistoryQuery(query);
					q = query.trim();
					page = 0;
					mEtQuery.setText(query);
					doNewsSearchTask(Constants.GET);
					mLlVoiceSearchWords.setVisibility(View.INVISIBLE);
				}
			});
			mLlVoiceSearchList.addView(view);
		}
		mLlVoiceSearchWords.setVisibility(View.VISIBLE);
	}

	private boolean isDuplicated(String q) {
		for (int i = 0; i < mHistory.size(); i++) {
			if (mHistory.get(i).equals(q)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts a next page only when no task is running, so taps during a load are ignored; a new
	 * search cancels the running task, whose result is then dropped. A next page raises page just
	 * before its task starts.
	 */
	private void doNewsSearchTask(int flag) {
		// cancel(true) returns false when the old task has already finished, and then the footer
		// label is left as it is.
		if (flag == Constants.GET && mNewsSearchTask != null && mNewsSearchTask.cancel(true)
				&& mFootViewText != null) {
			mFootViewText.setText(R.string.next_fifteen);
		}
		if (flag == Constants.GET || mNewsSearchTask == null
				|| mNewsSearchTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (flag == Constants.GET_MORE)
				page++;
			mNewsSearchTask = new NewsSearchTask(this, flag);
			mNewsSearchTask.execute();
		}
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtQuery.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// GET starts a new search, GET_MORE loads the next page
	class NewsSearchTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private int flag;
		/**
		 * Filled by doInBackground and read by onPostExecute; it stays null when the client
		 * returns null.
		 */
		private JSONObject json;

		public NewsSearchTask(Context context, int flag) {
			mContext = context;
			this.flag = flag;
		}

		protected void onPreExecute() {
			// With no network the task is cancelled before doInBackground runs, so
			// onPostExecute does not run either and the footer keeps its current text; a next
			// page gives its page back.
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				cancel(true);
				if (flag == Constants.GET_MORE)
					page--;
				Toast.makeText(
						mContext,
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			} else {
				// The history panel is hidden as soon as the request goes ahead, for both flags.
				mLlHistory.setVisibility(View.GONE);
				if (flag == Constants.GET_MORE) {
					mFootViewText.setText(R.string.loading_now);
				}
			}
		}

		protected Void doInBackground(Void... params) {
			// The offset is page * ENTRY_NUM; for page 3 the request asks for 15 entries starting
			// at 45.
			json = IndrusrtyNewsClient.newsSearch(q, page * ENTRY_NUM,
					ENTRY_NUM);
			return null;
		}

		protected void onPostExecute(Void result) {
			// A reply with no status field also passes, since optInt returns 0 for a missing key.
			if (json != null && json.optInt("status") == 0) {
				if (flag == Constants.GET) {
					// GET replaces the list; GET_MORE appends to it.
					mIndrustryNewstList.clear();
				}
				JSONArray list = json.optJSONArray("news_list");
				for (int i = 0; i < list.length(); i++) {
					mIndrustryNewstList.add(new IndrustryNews(list
							.optJSONObject(i)));
				}

				// This tests the whole accumulated list, so an empty next page keeps the earlier
				// results visible.
				if (mIndrustryNewstList.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					mTvNoResult.setVisibility(View.GONE);

					// After an empty page has set footerView to null, the next non-empty GET adds
					// a new footer and sets the adapter again.
					if (flag == Constants.GET && footerView == null) {
						addFooterView();
						mListView.setAdapter(mNewsSearchAdapter);
					}
					mNewsSearchAdapter.refresh(mIndrustryNewstList);
				} else {
					mListView.setVisibility(View.GONE);
					mNewsSearchAdapter.refresh(mIndrustryNewstList);
					mTvNoResult.setVisibility(View.VISIBLE);
				}

				// An empty page, for either flag, removes the footer and shows the no-more toast;
				// for example, a next page with 0 items removes the next-fifteen control.
				if (list.length() == 0) {
					mListView.removeFooterView(footerView);
					footerView = null;
					Toast.makeText(NewsSearchActivity.this, R.string.no_more,
							Toast.LENGTH_SHORT).show();
				}
			}
			// Restores the footer label after a page load, whatever the outcome; a page that failed
			// is given back, so it is asked again.
			if (flag == Constants.GET_MORE) {
				mFootViewText.setText(R.string.next_fifteen);
				if (json == null || json.optInt("status") != 0)
					page--;
			}
		}
	}
}
