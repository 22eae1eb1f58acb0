package com.lanbenia.jizhang.main.data.thread.lock;

/**
 * Lock token: database work and syncing that pass this class run one at a time.
 */
public final class SyncDataLock {
}
