/*
 * Shows the chosen preset list as a paged grid of tiles, six per page, and plays presets from it
 * through the bound PlayService. A CursorLoader started in onCreate queries the presets whose
 * list_id matches the chosen list, and the inner adapter turns each row into a tile tagged with
 * its uuid. Tapping a tile applies that preset and starts or toggles playback, while local
 * broadcasts flash the selected tile on each beat and move the highlight and page when the service
 * switches songs. The auto-stop gate and the auto-switch flag live in user preferences and are
 * kept mutually exclusive by the plus/minus handlers. onLoadFinished relies on gridView, mWidth,
 * mHeight and the fragment view set up in onCreateView, and onStart/onStop pair receiver
 * registration and service binding.
 */
package com.valmero.prometronome.stage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.PlayService;
import com.valmero.prometronome.Preset;
import com.valmero.prometronome.PresetList;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.ui.L;

public class StageFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Upper bound for autoStopGate; setAutoStopBtnStates disables the plus button exactly at this
	 * value, so the gate cannot step past it.
	 */
	static int MAX_AUTO_STOP = 20;
	/**
	 * Tiles per page; a tile is half of mWidth wide and a third of mHeight high, so six tiles fill
	 * one page-sized area.
	 */
	static int NUM_PER_PAGE = 6;
	private PSAdapter mAdapter;
	private PlayService.PlayServiceBinder mPlayServiceBinder;
	private Activity mActivity;
	/**
	 * Gate value persisted as key_stage_bar_gate; 0 shows the non-stop text, and the button
	 * enabling keeps it within 0..MAX_AUTO_STOP.
	 */
	private int autoStopGate = 0;
	/**
	 * Uuid of the preset last applied; compared against tile tags to decide highlight and whether
	 * a tap toggles playback.
	 */
	private String mCurrentPresetId;
	/**
	 * Tile currently highlighted; because grid views are recycled it may be rebound to another
	 * row, which is why onBeat also checks its tag.
	 */
	private View mLastPresetItem;
	/**
	 * Container size in dp, captured in onCreateView and handed to the adapter for tile sizing.
	 */
	private float mWidth;
	private float mHeight;
	private StageGridView gridView = null;
	private View mFooter;
	private boolean mHasBackScrollFixApplied = false;

	/**
	 * Live instance, set in onCreate and cleared in onDestroy, so getCurrentInstance returns null
	 * when no stage fragment exists.
	 */
	private static StageFragment mFragment;

	public static StageFragment getCurrentInstance() {
		return mFragment;
	}

	/**
	 * Cursor index of the preset the service switched to; matched against positionInCursor by
	 * updateGridViewWithCurrentPosition.
	 */
	private int mCurrentPosition;
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// EVT_BEAT extras default to index 0 and not muted when absent.
			int beatIndex = intent.getIntExtra("index", 0);
			boolean isMute = intent.getBooleanExtra(
					"is_muted", false);
			StageFragment.this.onBeat(beatIndex, isMute);
		}

	};

	private BroadcastReceiver barReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			StageFragment.this.onBar();
		}

	};
	private BroadcastReceiver songSwitchReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// EVT_SONG_CHG carries the new cursor position, defaulting to 0.
			int currentPos = intent.getIntExtra(
					"EXTRA_CURRENT_POS", 0);
			StageFragment.this.onPresetAutoSwitched(currentPos);
		}

	};
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Any playback already running when the binding arrives is stopped, so the stage
			// screen starts silent.
			mPlayServiceBinder = (PlayService.PlayServiceBinder) service;
			// stop the service if it was playing
			if (mPlayServiceBinder != null)
				mPlayServiceBinder.stop();

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mPlayServiceBinder = null;
		}

	};
	private void onBar() {
	}

	/**
	 * Flashes the highlighted tile: its highlight view jumps to full alpha at once, then 50 ms
	 * later fades back to ALPHA_NORMAL over 50 ms. It only fires when the tile is chosen and its
	 * tag still matches mCurrentPresetId.
	 */
	private void onBeat(int index, boolean isMute) {
		if (mLastPresetItem != null) {
			if (((StageItemLayout) mLastPresetItem).getChoosed()
					&& mLastPresetItem.getTag().equals(mCurrentPresetId)) {

				((StageItemLayout) mLastPresetItem).hlBGView.postDelayed(new Runnable() {

					@Override
					public void run() {
						((StageItemLayout) mLastPresetItem).hlBGView.setAlpha(1f);
					}

				}, 0);
				mLastPresetItem.postDelayed(new Runnable() {

					@Override
					public void run() {
						ObjectAnimator anim = ObjectAnimator.ofFloat(((StageItemLayout) mLastPresetItem).hlBGView, "alpha", new float[] { StageItemLayout.ALPHA_NORMAL });
						anim.setDuration(50).start();
					}

				}, 50);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
		// Loader id 0 with this fragment as callbacks; the query is built in onCreateLoader.
		getLoaderManager().initLoader(0, null, this);
		mFragment = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mFragment = null;
		// Pairs with the registration in onCreateView.
		UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.stage_fragment, container,
				false);

		Button backBtn = (Button) rootView.findViewById(R.id.stage_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				L.hideStageMode(getActivity(), StageFragment.this);
			}

		});

		// Height in dp minus 100 dp; e.g. a 1920 px container at density 3 gives 640 − 100 = 540
		// dp, so each tile row is 180 dp.
		mHeight = container.getMeasuredHeight() / L.density()
				- 100;
		mWidth = container.getMeasuredWidth() / L.density();
		gridView = (StageGridView) rootView.findViewById(R.id.stage_grid_view);
		// Cleared so the next onLoadFinished creates and adds a footer to this newly inflated
		// grid.
		mFooter = null;
		mAdapter = new PSAdapter(inflater, mWidth, mHeight);

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Read on every scroll change, so preference changes apply without recreating the
				// view.
				boolean isEnabled = UserPreferences.getBoolean("key_auto_switch", false);
				H.l("" + scrollState);
				// When scrolling settles with auto switch on, the visible children have changed,
				// so the highlight is re-matched to mCurrentPosition.
				if (scrollState == SCROLL_STATE_IDLE && isEnabled) {
					updateGridViewWithCurrentPosition();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
		UserPreferences.registerOnSharedPreferenceChangeListener(this);

		TextView title = (TextView) rootView.findViewById(R.id.stage_title);
		title.setText(PresetList.getChosenName(getActivity()));

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/DINPro_Regular_Normal.ttf");
		final TextView tvASStatus = (TextView) rootView.findViewById(R.id.stage_auto_stop_status);
		tvASStatus.setTypeface(tf);

		final Button btnMinus = (Button) rootView
				.findViewById(R.id.stage_auto_stop_minus_btn);
		final Button btnPlus = (Button) rootView
				.findViewById(R.id.stage_auto_stop_plus_btn);
		final TextView tvStageStatus = (TextView) rootView
				.findViewById(R.id.stage_bottom_bar_status);

		// Snapshot taken at view creation; the click handlers below test this value, not the live
		// preference.
		final boolean isAutoOn = UserPreferences.getBoolean("key_auto_switch", false);
		
		btnMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The minus button is disabled at 0 by setAutoStopBtnStates, so the gate does not
				// go negative.
				autoStopGate--;

				UserPreferences.commitInt("key_stage_bar_gate", autoStopGate);
				
				setAutoStopBtnStates(autoStopGate, btnMinus, btnPlus, tvASStatus, tvStageStatus);
				// Returning to 0 (non-stop) turns auto switch back on if it was on when the view
				// was created.
				if (autoStopGate == 0 && isAutoOn) {
					Toast.makeText(getActivity(), "Auto Switch will be enabled", Toast.LENGTH_SHORT).show();
					UserPreferences.commitBoolean("key_auto_switch", true);
				}
			}

		});
		btnPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autoStopGate++;
				// Leaving 0 for 1 turns auto switch off; a gate above 0 and auto switch are never
				// left on together by these handlers.
				if (autoStopGate == 1 && isAutoOn) {
					Toast.makeText(getActivity(), "Auto Switch will be disabled", Toast.LENGTH_SHORT).show();
					UserPreferences.commitBoolean("key_auto_switch", false);
				}
				UserPreferences.commitInt("key_stage_bar_gate", autoStopGate);

				setAutoStopBtnStates(autoStopGate, btnMinus, btnPlus, tvASStatus, tvStageStatus);
			}

		});

		// init
		this.autoStopGate = UserPreferences.getInt("key_stage_bar_gate", 0);
		// Brings the buttons and status texts in line with the persisted gate.
		setAutoStopBtnStates(autoStopGate, btnMinus, btnPlus, tvASStatus, tvStageStatus);
		// A persisted gate above 0 with auto switch on is resolved by turning auto switch off.
		if (isAutoOn && autoStopGate > 0) {
			Toast.makeText(getActivity(), "Auto Switch will be disabled", Toast.LENGTH_SHORT).show();
			UserPreferences.commitBoolean("key_auto_switch", false);

		}
		Button okBtn = (Button) rootView.findViewById(R.id.stage_auto_stop_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAutoStopPanel(false, container);
			}

		});

		View bBar = rootView.findViewById(R.id.stage_bottom_bar);
		bBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAutoStopPanel(true, container);
			}

		});

		View asPanel = rootView
				.findViewById(R.id.stage_auto_stop_config_panel);
		// The panel starts at the container's bottom edge, out of view; showAutoStopPanel slides
		// it up and back.
		asPanel.setY(
				container.getMeasuredHeight()
				);
		asPanel.setAlpha(1f);
		return rootView;
	}

	/**
	 * Animates the panel's y over 250 ms: showing puts its top 50 dp above the container bottom
	 * (1920 px at density 3 gives y = 1770), hiding returns it to the bottom edge. Alpha goes to 1
	 * in both cases, and the panel is found through container.
	 */
	void showAutoStopPanel(boolean isShow, View container) {
		View asPanel = container
				.findViewById(R.id.stage_auto_stop_config_panel);
		float dm = container.getMeasuredHeight();
		if (isShow) {
			ObjectAnimator anim = ObjectAnimator.ofFloat(asPanel, "alpha",
					1f).setDuration(250);
			anim.start();
			ObjectAnimator oa = ObjectAnimator.ofFloat(asPanel, "y",
					dm - L.density() * 50f).setDuration(250);
			oa.start();
		} else {
			ObjectAnimator anim = ObjectAnimator.ofFloat(asPanel, "alpha",
					1f).setDuration(250);
			anim.start();
			ObjectAnimator oa = ObjectAnimator.ofFloat(asPanel, "y",
					dm).setDuration(250);
			oa.start();
		}

	}

	/**
	 * Three cases: 0 dims and disables minus and shows non-stop; MAX_AUTO_STOP dims and disables
	 * plus; anything else enables both. Because the gate moves by one, leaving an end (20 → 19 or
	 * 0 → 1) always passes the middle branch, which re-enables the button. The status text formats
	 * the field autoStopGate, which every caller passes as value.
	 */
	void setAutoStopBtnStates(int value, Button minusBtn, Button plusBtn,
			TextView asStatus, TextView gateStatus) {
		if (value == 0) {
			asStatus.setText(R.string.non_stop);
			minusBtn.setAlpha(.2f);
			minusBtn.setEnabled(false);
			gateStatus.setText(R.string.auto_stop_off);
		} else if (value == MAX_AUTO_STOP) {
			plusBtn.setAlpha(.2f);
			plusBtn.setEnabled(false);
			asStatus.setText(String.format(ProMetronomeApplication.getInstance().getResString(R.string.auto_stop_in), autoStopGate));
			gateStatus.setText(R.string.auto_stop_on);
		} else {
			plusBtn.setEnabled(true);
			plusBtn.setAlpha(1f);
			minusBtn.setAlpha(1f);
			minusBtn.setEnabled(true);
			if (value == 1) {
				asStatus.setText(String.format(ProMetronomeApplication.getInstance().getResString(R.string.auto_stop_in), autoStopGate));
			} else if (value > 1) {
				asStatus.setText(String.format(ProMetronomeApplication.getInstance().getResString(R.string.auto_stop_in), autoStopGate));
			}
			gateStatus.setText(R.string.auto_stop_on);
		}

	}

	/**
	 * Page index is position divided by six; e.g. position 13 gives page 2, and 15 presets give
	 * ceil(2.5) = 3 pages, so from page 0 this scrolls by +2. On the same page only the highlight
	 * moves.
	 */
	public void onPresetAutoSwitched(int currentPos) {
		this.mCurrentPosition = currentPos;
		int newRow = currentPos / NUM_PER_PAGE;

		int pages = (int) Math.ceil((float) mAdapter.getCount() / (float) NUM_PER_PAGE);

		if (newRow == currentPage) {
			updateGridViewWithCurrentPosition();
		} else {
			scrollTo(pages, newRow - currentPage);
		}
	}

	private void updateGridViewWithCurrentPosition() {
		// getChildAt returns null past the visible children, and null fails the instanceof test,
		// so only visible tiles are touched.
		for (int i = 0; i < gridView.getCount(); i++) {
			View v = gridView.getChildAt(i);

			if (v instanceof StageItemLayout) {
				if (((StageItemLayout) v).positionInCursor == this.mCurrentPosition) {
					((StageItemLayout) v).setChoosed(true);
					mCurrentPresetId = v.getTag().toString();
					this.mLastPresetItem = v;
				} else {
					((StageItemLayout) v).setChoosed(false);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Receivers and the binding exist only between onStart and onStop; playType tells the
		// service it is playing for the stage screen.
		LocalBroadcastManager.getInstance(this.getActivity())
				.registerReceiver(receiver,new IntentFilter("EVT_BEAT"));
		LocalBroadcastManager.getInstance(this.getActivity())
				.registerReceiver(barReceiver,new IntentFilter("EVT_BAR"));
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(songSwitchReceiver,new IntentFilter("EVT_SONG_CHG"));
		getActivity().bindService(new Intent(getActivity(), PlayService.class),
				this.mConnection, Context.BIND_AUTO_CREATE);
		PlayService.playType = PlayService.PlayType.PLAY_STAGE;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Playback is stopped before unbinding so it does not continue after the screen stops.
		if (this.mPlayServiceBinder != null)
			this.mPlayServiceBinder.stop();
		LocalBroadcastManager.getInstance(this.getActivity())
				.unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(this.getActivity())
		.unregisterReceiver(barReceiver);

		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(songSwitchReceiver);
		getActivity().unbindService(mConnection);
		// Restores normal play mode for the rest of the app.
		PlayService.playType = PlayService.PlayType.PLAY_NORMAL;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The cast throws if the host context is not an Activity.
		this.mActivity = (Activity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects the columns the adapter binds, limited to the chosen list id; the null sort
		// order leaves row order to the provider.
		return new CursorLoader(getActivity(), Preset.CONTENT_URI, new String[] {
				"_id",
				"uuid",
				"name",
				"note",
				"tempo",
				"bpb",
				"bars"
		},
				"list_id = ?",
				new String[] { "" + PresetList.getChosenId() }, null);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader resets.
		mAdapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// Footer rows pad the last page; e.g. 10 presets leave 4 on the last page, (6 − 4) / 2 = 1
		// footer row one tile-row high, and ceil(10 / 6) = 2 pages. A count that is a multiple of
		// six needs no footer.
		int count = cursor.getCount();
		// footer filling up the last, incomplete page
		int footers = count % NUM_PER_PAGE == 0 ? 0 : (NUM_PER_PAGE - count
				% NUM_PER_PAGE) / 2;

		// number of pages to scroll through
		final int pages = (int) (Math.ceil((float) count
				/ (float) NUM_PER_PAGE));

		// The footer is added to the grid only once and reused; only its size is recomputed on
		// each load.
		View footer = mFooter != null ? mFooter : new View(getActivity());
		float h4the = mHeight / 3f * L.density() * footers;
		float w4the = mWidth * L.density();
		footer.setLayoutParams(new ViewGroup.LayoutParams((int) w4the, (int) h4the));
		if (mFooter == null) {
			mFooter = footer;
			gridView.addFooterView(footer);
		}
		footer.setClickable(true);
		gridView.setAdapter(mAdapter);
		// Setting the adapter returns the grid to the top, so the page counter restarts at 0.
		currentPage = 0;
		gridView.setOnItemClickListener(this);
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mAdapter.swapCursor(cursor);

		Button previousBtn = (Button) getView().findViewById(
				R.id.stage_previous_btn);
		Button nextBtn = (Button) getView().findViewById(R.id.stage_next_btn);

		// Listeners are replaced on every load so they capture the new page count.
		previousBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollTo(pages, -1);
			}

		});

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollTo(pages, 1);
			}

		});

		updateScrolls(0, pages);
	}

	/**
	 * Page shown, advanced inside the posted runnables once the scroll has been started.
	 */
	int currentPage = 0;

	/**
	 * Scrolls the grid by the given number of pages.
	 */
	void scrollTo(int pages, int offset) {
		Log.d("StageModeDebug", "scrollTo: pages:" + pages + " offset: "
				+ offset);
		// Clears the old highlight before the page changes.
		if (mLastPresetItem != null
				&& mLastPresetItem instanceof StageItemLayout) {
			((StageItemLayout) mLastPresetItem).setChoosed(false);
		}

		// On SDK 33 and below, a single scroll to position 2 is posted when there is more than one
		// page; the flag is set only when that runnable runs.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.TIRAMISU
				&& !mHasBackScrollFixApplied) {
			if (pages > 1) {
				gridView.post(() -> {
					mHasBackScrollFixApplied = true;
					gridView.smoothScrollToPositionFromTop(2, 0);
				});
			}
		}

		// On the first page only forward moves run and on the last page only backward ones;
		// between them any offset runs. The target is (currentPage + offset) × 6, e.g. page 1 with
		// offset 1 scrolls to position 12.
		if (currentPage == 0) {
			if (offset > 0) {
				gridView.post(new Runnable() {
					@Override
					public void run() {
						StageFragment.this.gridView
								.smoothScrollToPositionFromTop(
												currentPage * NUM_PER_PAGE
														+ NUM_PER_PAGE * offset,
										0);
						currentPage += offset;
						updateScrolls(currentPage, pages);
					}
				});

			}
		} else if (currentPage == pages - 1) {
			if (offset < 0) {
				gridView.post(new Runnable() {
					@Override
					public void run() {
						StageFragment.this.gridView
								.smoothScrollToPositionFromTop(
										currentPage * NUM_PER_PAGE
												+ NUM_PER_PAGE * offset, 0);
						currentPage += offset;
						updateScrolls(currentPage, pages);
					}
				});

			}
		} else {
			gridView.post(new Runnable() {
				@Override
				public void run() {
					StageFragment.this.gridView.smoothScrollToPositionFromTop(
							currentPage * NUM_PER_PAGE + NUM_PER_PAGE * offset,
							0);
					currentPage += offset;
					updateScrolls(currentPage, pages);
				}
			});
		}

	}

	/**
	 * Dims and disables previous on the first page and next on the last; with a single page both
	 * are disabled.
	 */
	private void updateScrolls(int page, int pages) {
		Button previousBtn = (Button) getView().findViewById(
				R.id.stage_previous_btn);
		Button nextBtn = (Button) getView().findViewById(R.id.stage_next_btn);
		if (previousBtn == null || nextBtn == null) {
			return;
		}
		if (page == 0) {
			previousBtn.setAlpha(.2f);
			previousBtn.setEnabled(false);
			if (pages == 1) {
				nextBtn.setAlpha(.2f);
				nextBtn.setEnabled(false);
			} else {
				nextBtn.setAlpha(1f);
				nextBtn.setEnabled(true);
			}
		} else if (page == pages - 1) {
			previousBtn.setAlpha(1f);
			previousBtn.setEnabled(true);
			nextBtn.setAlpha(.2f);
			nextBtn.setEnabled(false);
		} else {
			previousBtn.setAlpha(1f);
			previousBtn.setEnabled(true);
			nextBtn.setAlpha(1f);
			nextBtn.setEnabled(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag is the uuid set in bindView. A different preset is applied with its cursor
		// position and started only if playback is stopped; tapping the current preset toggles
		// play and stop.
		String presetUUID = view.getTag().toString();
		final StageItemLayout item = (StageItemLayout) view;
		int pos = item.positionInCursor;
		if ((!presetUUID.equals(mCurrentPresetId))) {
			Preset.cacheCusorAndApply(true, presetUUID, pos);
			if (this.mLastPresetItem != null) {
				if (this.mLastPresetItem instanceof StageItemLayout) {
					((StageItemLayout) this.mLastPresetItem)
							.setChoosed(false);
					this.mLastPresetItem = view;
				}
			}
			int state = mPlayServiceBinder.getPlayState();
			if (AudioTrack.PLAYSTATE_STOPPED == state) {
				mPlayServiceBinder.play(getActivity());
			}
			mCurrentPresetId = presetUUID;
		} else {
			if (AudioTrack.PLAYSTATE_PLAYING == mPlayServiceBinder
					.getPlayState()) {
				mPlayServiceBinder.stop();
			} else {
				mPlayServiceBinder.play(getActivity());
			}
		}
		mLastPresetItem = view;
		item.setChoosed(true);
	}

	/**
	 * Builds stage tiles from preset rows; sizes are converted from dp to pixels, e.g. 360 dp
	 * width at density 3 gives 540 px tiles.
	 */
	private class PSAdapter extends CursorAdapter {

		LayoutInflater mInflator;
		float mWidth;
		float mHeight;

		public PSAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
		}

		public PSAdapter(LayoutInflater inflator, float w, float h) {
			super(StageFragment.this.getActivity(), null, 0);
			this.mInflator = inflator;
			this.mWidth = w;
			this.mHeight = h;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			View view = mInflator.inflate(R.layout.stage_ps_item, null);

			view.setLayoutParams(new AbsListView.LayoutParams(
					(int) (this.mWidth / 2f * L.density()),
					(int) (this.mHeight / 3f * L.density())));

			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView songId = (TextView) view.findViewById(R.id.song_id);
			TextView songTs = (TextView) view.findViewById(R.id.song_ts);
			TextView songBars = (TextView) view.findViewById(R.id.song_bars);
			TextView songBpm = (TextView) view.findViewById(R.id.song_bpm);

			TextView songTitle = (TextView) view.findViewById(R.id.song_title);
			// One-based number from the cursor position.
			songId.setText((cursor.getPosition() + 1 ) + ".");

			int note = cursor.getInt(cursor.getColumnIndex("note"));
			songTs.setText(cursor.getInt(cursor.getColumnIndex("bpb")) + "/" + note);
			// Bar counts show only when auto switch is on and the gate is 0; preference changes
			// rebind tiles through invalidateViews.
			if (UserPreferences.getBoolean("key_auto_switch", false)
					&& UserPreferences.getInt("key_stage_bar_gate", 0) == 0) {
				songBars.setVisibility(View.VISIBLE);
				songBars.setText(cursor.getInt(cursor.getColumnIndex("bars")) + "x");
			} else {
				songBars.setVisibility(View.INVISIBLE);
			}
			songTitle.setText(cursor.getString(cursor.getColumnIndex("name")));
			songBpm.setText(cursor.getString(cursor.getColumnIndex("tempo")));
			String presetId = cursor.getString(cursor.getColumnIndex("uuid"));
			
			view.setTag(presetId);

			final StageItemLayout item = (StageItemLayout) view;
			// Stored for matching the service's switch position and for passing to
			// cacheCusorAndApply on tap.
			item.positionInCursor = cursor.getPosition();
			
			
			// Restores the highlight when the current preset's row is bound into a recycled view.
			if (presetId.equals(mCurrentPresetId)) {
				mLastPresetItem = view;
				item.setChoosed(true);
			} 
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// invalidateViews rebinds visible tiles so the bar-count visibility follows either changed
		// key.
		if (key.equals("key_stage_bar_gate")
				|| key.equals("key_auto_switch")) {
			this.gridView.invalidateViews();
		}
	}
}
