/*
 * Saves, reads, updates and removes an episode's download ranges in thread_info; a single range is
 * identified by its episode and its start.
 */
package zcom.ctcms.db;

import java.util.List;

import zcom.ctcms.bean.ThreadInfo;

/** The saved download ranges of each episode (vid, zu, ji). */
public interface ThreadDAO {

	void insertThread(ThreadInfo threadInfo);

	List<ThreadInfo> getThread(int vid, int zu, int ji);

	/**
	 * Sets finished on the range that begins at start; no other column changes.
	 */
	void updateThread(int vid, int zu, int ji, long start, long finished);

	void deleteThread(int vid, int zu, int ji);
}
