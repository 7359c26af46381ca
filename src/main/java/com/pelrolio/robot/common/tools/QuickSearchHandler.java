/*
 * Runs search tasks where only the latest may update the UI: addTask makes a task current and
 * starts it, and its result reaches refreshUI on the main thread only if no newer task has
 * replaced it.
 */
package com.pelrolio.robot.common.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * 快速搜索：新任务取代旧任务，旧任务迟到的结果被丢弃，结果在主线程刷新界面
 */
public class QuickSearchHandler {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SearchTask<?> mCurTask;

    public <T> void addTask(SearchTask<T> task) {
        // The owner link must be set before progress() so notifyProgressEnd can reach the handler,
        // even if progress finishes synchronously.
        task.mOwner = this;
        mCurTask = task;
        task.progress();
    }

    public static abstract class SearchTask<T> {
        private QuickSearchHandler mOwner;

        /** 执行搜索，完成后调用 notifyProgressEnd */
        public abstract void progress();

        public abstract void refreshUI(T data);

        public void notifyProgressEnd(final T data) {
            mOwner.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the main thread when the result arrives, so a slow earlier search
                    // finishing after a newer one is dropped.
                    if (mOwner.mCurTask == SearchTask.this) {
                        refreshUI(data);
                    }
                }
            });
        }
    }
}
