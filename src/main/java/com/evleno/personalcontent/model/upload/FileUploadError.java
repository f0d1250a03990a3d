/*
 * Upload error codes whose numeric id is stored in the fu_lastknown_error column, each flagged by
 * whether the upload may be retried automatically.
 */
package com.evleno.personalcontent.model.upload;

public enum FileUploadError {

	noError(0, true),
	noConnection(1, true),
	fileTooBig(2, false),
	fileLimitExceeded(3, false),
	unknownError(4, true);
	
	private final int id;
	private final boolean canRetryAutomatically;

	FileUploadError(int id, boolean canRetryAutomatically) {
		this.id = id;
		this.canRetryAutomatically = canRetryAutomatically;
	}

	public final int getId() {
		return id;
	}
	
	/**
	 * Scans the constants for a matching id and returns null instead of throwing when none
	 * matches, e.g. create(9).
	 */
	public static final FileUploadError create(int id) {
		for (FileUploadError value : FileUploadError.values()) {
			if (id == value.id) {
				return value;
			}
		}
		
		return null;
	}
	
	/**
	 * Joins the ids of the retryable constants with commas; the counter adds a comma before every
	 * entry but the first, so the current constants give "0,1,4".
	 */
	public static final String implodedListOfRetryableErrors() {
		StringBuilder builder = new StringBuilder();
		int i = 0;
		for (FileUploadError value : FileUploadError.values()) {
			if (value.canRetryAutomatically) {
				builder.append((i++ > 0 ? "," : "") + value.id);
			}
		}
		
		return builder.toString();
	}
}
