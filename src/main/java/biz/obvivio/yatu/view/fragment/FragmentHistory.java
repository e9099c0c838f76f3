/*
 * Shows compression history records in a vertical RecyclerView, loading them a page at a time from
 * QueryHistory and appending the next page when the last row scrolls fully into view. mRecords
 * holds the rows in display order; initView reloads page one and builds a fresh adapter, while
 * onLoadMore appends to the existing list. A left swipe or a sticky "delete_image" event removes a
 * row at once and hands MainActivity a worker that, when run, deletes the database record and the
 * file on a background AsyncTask. A sticky "compress_result" event reloads from page one, and
 * tapping a card opens ImageViewerActivity with the record's uri and position.
 */
package biz.obvivio.yatu.view.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.obvivio.yatu.R;
import biz.obvivio.yatu.adapter.BaseAdapter;
import biz.obvivio.yatu.adapter.MultiViewType;
import biz.obvivio.yatu.adapter.ViewHolder;
import biz.obvivio.yatu.entity.History;
import biz.obvivio.yatu.io.QueryHistory;
import biz.obvivio.yatu.model.Message;
import biz.obvivio.yatu.utils.FileCURD;
import biz.obvivio.yatu.view.activity.BaseActivity;
import biz.obvivio.yatu.view.activity.ImageViewerActivity;
import biz.obvivio.yatu.view.activity.MainActivity;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentHistory extends FragmentBase {
    private View view;
    /**
     * Rows in display order; doDelete and onLoadMore index and extend this list, so it must stay
     * in step with what the adapter shows.
     */
    private ArrayList<History> mRecords = new ArrayList<>();
    private RecyclerView recyclerView;
    private BaseAdapter<History> mAdapter;
    private MainActivity mainActivity;
    /**
     * One-based number of the last page loaded; reset to 1 by onRefreshData and advanced by
     * onLoadMore.
     */
    private int currentPage = 1;
    private QMUIPullLayout mPullLayout;
    /**
     * Time of the last accepted card tap, from SystemClock.elapsedRealtime, used for the
     * one-second debounce in bindItemListener.
     */
    private long mLastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history,
                container,
                false);
        // The cast requires the host to be a MainActivity; the fragment then registers itself in
        // the activity's fragments map under key 1.
        mainActivity = (MainActivity) getActivity();
        mainActivity.fragments.put(1, this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initVar must run first because initView and initListener both use the recyclerView it
        // looks up.
        initVar();
        initView();
        initListener();
    }

    protected void initView() {
        List<History> records = QueryHistory.getInstance()
                .session(getContext())
                .page(currentPage);
        // The cast requires page() to return an ArrayList; the same list object is also passed to
        // the new adapter.
        mRecords = (ArrayList<History>) records;
        initRecyclerView(records);
    }

    protected void onRefreshData() {
        // Back to page one; initView then replaces both mRecords and the adapter rather than
        // merging with the old rows.
        currentPage = 1;
        initView();
    }

    protected void onLoadMore() {
        currentPage += 1;

        List<History> records = QueryHistory.getInstance()
                .session(getContext())
                .page(currentPage);

        // An empty page leaves the list and adapter untouched.
        if (records.size() == 0) return;
        // Example: with 20 rows shown and a page of 20 returned, positions 20 to 39 are reported
        // as inserted.
        int startPosition = mRecords.size();
        mRecords.addAll(records);
        mAdapter.notifyItemRangeInserted(startPosition, records.size());
    }

    protected void initListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int topRowVerticalPosition = (recyclerView == null ||
                        recyclerView.getChildCount() == 0) ?
                        0 : recyclerView.getChildAt(0).getTop();
                // Takes the last laid-out child and compares its bottom edge with the list's
                // bottom less padding, and its position with the adapter's final index.
                View item = recyclerView.getLayoutManager().
                        getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (item == null) return;
                int max = item.getBottom();
                int container = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                int last = recyclerView.getLayoutManager().getPosition(item);
                // Load the next page once the last item is fully visible at the bottom
                if ((max == container) &&
                        (last == (recyclerView.getLayoutManager().getItemCount() - 1))) {
                    onLoadMore();
                }
            }
        });

        final QMUIRVItemSwipeAction swipeAction = new QMUIRVItemSwipeAction(
                true, new QMUIRVItemSwipeAction.Callback() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Only left swipes reach here, as getSwipeDirection returns; the row's current
                // adapter position selects the record to delete.
                doDelete(viewHolder.getAdapterPosition());
            }

            @Override
            public int getSwipeDirection(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return QMUIRVItemSwipeAction.SWIPE_LEFT;
            }
        });
        swipeAction.attachToRecyclerView(recyclerView);
    }

    protected void backendDelete(String uri, String id) {
        AsyncTaskRunner taskRunner = new AsyncTaskRunner();
        // uri and id travel as strings in this order; doInBackground reads them back as params[0]
        // and params[1].
        taskRunner.execute(uri, id);
    }

    protected void initVar() {
        recyclerView = view.findViewById(R.id.recyclerView);
        mPullLayout = view.findViewById(R.id.pull_layout);
    }

    /**
     * Each call builds and installs a new adapter over records, replacing any previous one.
     */
    protected void initRecyclerView(List<History> records) {
        Log.i("test", "initRecyclerView records size:" + records.size());

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        mAdapter = new BaseAdapter<History>(getContext(), (ArrayList<History>) records,
                new MultiViewType<History>() {
                    @Override
                    public int getItemViewType(int position, History item) {
                        // A single view type, so every row is inflated from rv_item_history.
                        return 0;
                    }

                    @Override
                    public int getLayoutId(int viewType) {
                        return R.layout.rv_item_history;
                    }
                }) {
            @Override
            public void convert(ViewHolder holder, History item, final int position) {
                // Each bind fills the row's views and then attaches its click listener.
                bindItemData(holder, item);
                bindItemListener(holder, item);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
    }

    public void bindItemData(ViewHolder holder, History item) {
        ImageView imageView = (ImageView) holder.getView(R.id.image);
        TextView sizeView = (TextView) holder.getView(R.id.size);
        TextView timeView = (TextView) holder.getView(R.id.time);
        // Glide loads the thumbnail straight from the record's stored uri string.
        Glide.with(getContext())
                .load(item.getUri())
                .into(imageView);
        timeView.setText(TimeUtils.date2String(item.getDate(), "yyyy-MM-dd HH:mm:ss"));
        // asize is a byte count; shifting right by 10 gives whole kilobytes, rounding down, so
        // 150000 bytes shows as 146.
        sizeView.setText(String.format(Locale.CHINA,getString(R.string.compressed),item.getAsize() >> 10));
    }


    public void bindItemListener(final ViewHolder holder, final History item) {
        CardView view = (CardView) holder.getView(R.id.card);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 1000 ms after the last accepted one are ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Opening waits 200 ms; the adapter position is read when the runnable runs, not
                // at the tap, and is sent as a decimal string.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mainActivity, ImageViewerActivity.class);
                        intent.putExtra("uri", item.getUri());
                        intent.putExtra("position", String.valueOf(holder.getAdapterPosition()));
                        startActivity(intent);
                        mainActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }, 200);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times, so registration is guarded; unregistering happens only in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A sticky subscription on the main thread, so an event posted while this fragment was not
     * registered is delivered once it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void msg(Message msg) {
        Log.i("test", "receive data type: " + msg.getType());
        // 刷新数据源
        if (msg.getType().equals("compress_result")) {
            onRefreshData();
        } else if (msg.getType().equals("delete_image")) {
            // The message text carries the row position as a decimal string.
            doDelete(Integer.valueOf(msg.getMsg()));
        } else {
            Log.i("test", msg.getType());
        }
        // Removing the sticky event stops it from being delivered again at the next registration.
        EventBus.getDefault().removeStickyEvent(msg);
    }

    public void doDelete(final int position) {
        // The worker passes the uri and id of the record at position, taken before its row is
        // removed, to backendDelete.
        final History record = mRecords.get(position);
        mainActivity.okWorker = new BaseActivity.OkWorker() {
            @Override
            public void run(Object arg) {
                Log.i("test", "do delete uri:" + record.getUri());
                backendDelete(record.getUri(), record.getId().toString());
            }
        };
        // The worker is stored on the activity and started through prepareRun; when, or whether,
        // it runs is up to MainActivity.
        mainActivity.prepareRun();

        // The row leaves the list at once; rows after it are rebound so their positions refresh.
        // Example: deleting position 2 of 6 leaves 5 rows and rebinds positions 2 to 4.
        mRecords.remove(position);
        mAdapter.notifyItemRemoved(position);
        mAdapter.notifyItemRangeChanged(position, mRecords.size() - position);
    }


    /**
     * Runs the deletion off the main thread: the database row by its numeric id first, then the
     * file at uri through FileCURD; the result is always null.
     */
    protected class AsyncTaskRunner extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String uri = params[0];
            String id = params[1];
            // The id string is parsed back with Long.valueOf, reversing the toString done in
            // doDelete.
            QueryHistory.getInstance()
                    .session(getContext())
                    .deleteById(Long.valueOf(id));

            FileCURD.deleteFile(mainActivity, uri);

            return null;
        }
    }

}
