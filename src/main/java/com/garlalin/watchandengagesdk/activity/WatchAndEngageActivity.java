/*
 * Shows one loaded ad as a screen built in code, and reports each viewer step as a tracker through
 * the loader. With no playable media file it goes straight to the question. Otherwise the
 * publisher text shows for messageTimer seconds, then the video, whose position a 250 ms
 * main-thread task polls to mark quartiles and seconds. After completion the question screen
 * offers submit, replay when there was video, and close; close runs once and ends the activity.
 * Trackers in the marked set report once per activity, while clicks, answers, pauses and closes
 * report every time.
 */
package com.garlalin.watchandengagesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.FormatAttribute;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.watchandengagesdk.DefaultManager;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;

import java.io.File;
import java.util.EnumSet;
import java.util.Set;

/**
 * The watch-and-answer screen, built in code from DefaultManager's settings: the publisher's text
 * for messageTimer seconds, the ad's video, then its question. A right answer rewards; after
 * maxAttemptCounter wrong ones the screen closes. Views carry tags: "publisherText", "video",
 * "question", "answer", "submit", "replay", "close".
 */
public class WatchAndEngageActivity extends Activity {

	/**
	 * All delayed work, the switch to video and the progress polls, runs on this main-thread
	 * handler; onDestroy clears it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Trackers marked at most once per showing, such as start or a quartile. */
	private final Set<Tracker> marked = EnumSet.noneOf(Tracker.class);
	private AdLoader adLoader;
	private FrameLayout root;
	private Typeface font;
	private String mediaPath;
	private VideoView videoView;
	private EditText answerField;
	/**
	 * Counts wrong submits over the activity's life; replay does not reset it.
	 */
	private int wrongAnswers = 0;
	/**
	 * True only when onPause stopped a playing video, so onResume restarts just what it stopped.
	 */
	private boolean videoPaused = false;
	/**
	 * Guards close, so its trackers and the closed callback go out once even if back press and the
	 * close button both fire.
	 */
	private boolean closed = false;

	/**
	 * Re-posts itself every 250 ms while the video plays; showQuestion, onVideoCompleted, onPause
	 * and onDestroy remove it.
	 */
	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			markProgress(videoView.getCurrentPosition(), videoView.getDuration());
			handler.postDelayed(this, 250);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// false and null: this screen asks for no filler demand and passes no filler hook.
		adLoader = AdLoader.getInstance(DefaultManager.tagURL, getApplicationContext(), false, null);
		// With no font file, font stays null and all text uses the default typeface.
		if (new File(DefaultManager.fontFilePath).isFile()) {
			font = Typeface.createFromFile(DefaultManager.fontFilePath);
		}
		root = new FrameLayout(this);
		// parseColor throws on a malformed colour, so layoutBackgroundColor must be a value such
		// as '#RRGGBB'.
		root.setBackgroundColor(Color.parseColor(DefaultManager.layoutBackgroundColor));
		setContentView(root);
		// Set before onAdOpened, so listeners already see the screen as on; onDestroy clears it.
		DefaultManager.isActivityOn = true;
		ZedoWatchAndEngage.onAdOpened();

		mediaPath = adLoader.getMediaPath();
		// A null path or a file not on disk skips text and video; mediaPath null later also hides
		// the replay button.
		if (mediaPath == null || !new File(mediaPath).isFile()) {
			mediaPath = null;
			showQuestion();
			return;
		}
		TextView message = text(DefaultManager.publisherText, Color.WHITE, "publisherText");
		message.setGravity(Gravity.CENTER);
		root.addView(message);
		// The delay is messageTimer seconds in ms: 5 gives 5000. The long factor keeps large timer
		// values from overflowing int.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showVideo();
			}
		}, DefaultManager.messageTimer * 1000L);
	}

	private void showVideo() {
		// Clears the text or question screen, so replay also comes through here.
		root.removeAllViews();
		videoView = new VideoView(this);
		videoView.setTag("video");
		videoView.setVideoPath(mediaPath);
		videoView.setOnCompletionListener(player -> onVideoCompleted());
		videoView.setOnClickListener(view -> onVideoClicked());
		root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// On replay the impression, creative view and start marks are skipped, because markOnce
		// already holds them.
		videoView.start();
		markOnce(Tracker.IMPRESSION_URL);
		markOnce(Tracker.IMPRESSION_TRACK_URL);
		markOnce(Tracker.CREATIVE_VIEW);
		markOnce(Tracker.START);
		ZedoWatchAndEngage.onVideoStarted();
		handler.post(progress);
	}

	/** Marks the quartiles and the 10, 15, 20 and 30 s progress that playback has reached. */
	private void markProgress(int position, int duration) {
		// Quartiles need a known duration. Positions are in ms, and long products avoid overflow.
		// For a 30000 ms video, 7500 marks the first quartile (7500*4 = 30000), 15000 the midpoint
		// and 22500 the third (22500*4 = 90000 = 30000*3).
		if (duration > 0) {
			if (position * 4L >= duration) {
				markOnce(Tracker.FIRST_QUARTILE);
			}
			if (position * 2L >= duration) {
				markOnce(Tracker.MID_POINT);
			}
			if (position * 4L >= duration * 3L) {
				markOnce(Tracker.THIRD_QUARTILE);
			}
		}
		Tracker[] seconds = { Tracker.TEN_SECONDS_PROGRESS, Tracker.FIFTEEN_SECONDS_PROGRESS,
				Tracker.TWENTY_SECONDS_PROGRESS, Tracker.THIRTY_SECONDS_PROGRESS };
		int[] offsets = { 10000, 15000, 20000, 30000 };
		for (int i = 0; i < offsets.length; i++) {
			// Second marks need no duration: position 16000 marks 10 s and 15 s, and 30 s needs a
			// reported 30000 or more.
			if (position >= offsets[i]) {
				markOnce(seconds[i]);
			}
		}
	}

	private void onVideoCompleted() {
		handler.removeCallbacks(progress);
		// Passing duration as position marks every quartile and second mark the video's length
		// reaches, even if polling missed the end; a 12 s video gets 10 s but not 15 s.
		markProgress(videoView.getDuration(), videoView.getDuration());
		// Quartiles are marked again regardless, which covers a duration that reads 0; markOnce
		// keeps each one single.
		markOnce(Tracker.FIRST_QUARTILE);
		markOnce(Tracker.MID_POINT);
		markOnce(Tracker.THIRD_QUARTILE);
		markOnce(Tracker.COMPLETE);
		adLoader.played();
		showQuestion();
	}

	private void onVideoClicked() {
		// Every click is reported, not once only, and the click URL opens in a new task only when
		// the ad has one.
		mark(Tracker.CLICK_TRACKING);
		ZedoWatchAndEngage.onAdClicked();
		String clickUrl = adLoader.getClickUrl();
		if (clickUrl != null && clickUrl.length() > 0) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			ZedoWatchAndEngage.onAdLeftApplication();
		}
	}

	private void showQuestion() {
		// Stops polling and playback before the views are swapped, so no progress is marked once
		// the question shows.
		handler.removeCallbacks(progress);
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
		String question = adLoader.getFormatPropValue(FormatAttribute.QUESTION);
		// No question closes the screen at once, so an ad with neither media nor question opens
		// and closes straight away.
		if (question == null || question.length() == 0) {
			close();
			return;
		}
		markOnce(Tracker.BASE_VIEW);
		root.removeAllViews();
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER);
		column.addView(text(question, Color.parseColor(DefaultManager.qTextColor), "question"));
		answerField = new EditText(this);
		answerField.setTag("answer");
		answerField.setTextColor(Color.parseColor(DefaultManager.aTextColor));
		answerField.setBackgroundColor(Color.WHITE);
		if (font != null) {
			answerField.setTypeface(font);
		}
		column.addView(answerField);
		LinearLayout buttons = new LinearLayout(this);
		// Icons come from the downloaded paths; an empty or absent path leaves a plain button,
		// which is how Close always looks.
		buttons.addView(button("Submit", DefaultManager.submitIconPath, "submit", view -> submit()));
		if (mediaPath != null) {
			buttons.addView(button("Replay", DefaultManager.replayIconPath, "replay", view -> replay()));
		}
		buttons.addView(button("Close", "", "close", view -> close()));
		column.addView(buttons);
		root.addView(column);
	}

	private void submit() {
		mark(Tracker.ANSWERS_ATTEMPT);
		String answer = adLoader.getFormatPropValue(FormatAttribute.ANSWER);
		// Compares the trimmed input with the trimmed answer, ignoring case, so '  Red ' matches
		// 'red'; a null answer makes every submit wrong.
		if (answer != null && answerField.getText().toString().trim().equalsIgnoreCase(answer.trim())) {
			mark(Tracker.CORRECT_ANSWERS);
			// Disabling the input and submit stops a second reward; the screen stays open until it
			// is closed.
			answerField.setEnabled(false);
			root.findViewWithTag("submit").setEnabled(false);
			ZedoWatchAndEngage.onRewarded();
		} else if (++wrongAnswers >= DefaultManager.maxAttemptCounter) {
			close();
		} else {
			answerField.setText("");
		}
	}

	private void replay() {
		// Rewind is reported on every replay; showVideo rebuilds the video view and plays from the
		// start.
		mark(Tracker.REWIND);
		showVideo();
	}

	private void close() {
		if (closed) {
			return;
		}
		closed = true;
		mark(Tracker.CLOSE);
		mark(Tracker.BASE_CLOSE);
		ZedoWatchAndEngage.onAdClosed();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back press goes through close, so it also reports the close trackers and onAdClosed
		// instead of a plain finish.
		close();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a playing video is paused and reported; pausing on the text or question screen
		// reports nothing.
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
			handler.removeCallbacks(progress);
			videoPaused = true;
			mark(Tracker.PAUSE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoPaused && videoView != null) {
			videoPaused = false;
			videoView.start();
			mark(Tracker.RESUME);
			handler.post(progress);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the pending switch to video and any progress poll, so none runs after destruction.
		handler.removeCallbacksAndMessages(null);
		DefaultManager.isActivityOn = false;
		super.onDestroy();
	}

	private void mark(Tracker tracker) {
		// Every report uses the static DefaultManager.AdId, not an id held by this activity.
		adLoader.trackerHasOccurred(DefaultManager.AdId, tracker);
	}

	private void markOnce(Tracker tracker) {
		// EnumSet.add returns false for a tracker already in the set, which limits it to one
		// report per activity instance.
		if (marked.add(tracker)) {
			mark(tracker);
		}
	}

	private TextView text(String value, int color, String tag) {
		TextView view = new TextView(this);
		view.setText(value);
		view.setTextColor(color);
		view.setTag(tag);
		if (font != null) {
			view.setTypeface(font);
		}
		return view;
	}

	/** The word, on the downloaded icon when there is one. */
	private Button button(String word, String iconPath, String tag, View.OnClickListener listener) {
		Button button = new Button(this);
		// createFromPath can still return null for an unreadable image; the default button
		// background then stays.
		Drawable icon = new File(iconPath).isFile() ? Drawable.createFromPath(iconPath) : null;
		if (icon != null) {
			button.setBackground(icon);
		}
		button.setText(word);
		button.setTag(tag);
		button.setOnClickListener(listener);
		return button;
	}
}
