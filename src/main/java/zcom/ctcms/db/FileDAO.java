/*
 * Reads and writes file_info rows, one per episode, for the download list and the service.
 */
package zcom.ctcms.db;

import java.util.List;

import zcom.ctcms.bean.FileInfo;

/** The download records: one row per episode (vid, zu, ji). */
public interface FileDAO {

	/** @return the new row's id */
	int insertFile(FileInfo fileInfo);

	void updateFile(FileInfo fileInfo);

	/**
	 * True when any row has the same vid, zu and ji; _id is not compared.
	 */
	boolean isExists(FileInfo fileInfo);

	/** @return the rows whose over flag is over */
	List<FileInfo> getFile(int over);
}
