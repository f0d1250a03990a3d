/*
 * Upload lifecycle states, each pairing a numeric id with the string resource shown to the user;
 * the upload job stores name() in the fu_status column.
 */
package com.evleno.personalcontent.model.upload;

import com.evleno.R;

public enum FileUploadStatus {
	unconfirmed(0, R.string.personalcontent_upload_waiting),
	pending(1, R.string.personalcontent_upload_waiting),
	uploading(2, R.string.personalcontent_upload_uploading),
	uploadedFailed(5, R.string.personalcontent_upload_failed),
	uploadedWaitForConversion(3, R.string.personalcontent_upload_processing),
	uploadedConverting(4, R.string.personalcontent_upload_processing),
	uploadedConversionFailed(7, R.string.personalcontent_upload_processing_failed),
	uploaded(6, R.string.personalcontent_upload_converting),
	downloading(4, R.string.personalcontent_upload_converting),
	downloadFailed(4, R.string.personalcontent_upload_conversion_failed),
	downloaded(4, 0);
	
	public final int id;
	public final int textResId;

	FileUploadStatus(final int id, int textId){
		this.id = id;
		this.textResId = textId;
	}
	
	/**
	 * Returns names rather than constants because fu_status holds name(); every status except
	 * uploadedFailed, uploadedConversionFailed and downloadFailed is listed.
	 */
	public static final String[] getFileUploadStatusesToIncludeInTotalSize() {
		return new String[]{
				unconfirmed.name(),
				pending.name(),
				uploading.name(),
				uploadedWaitForConversion.name(),
				uploadedConverting.name(),
				uploaded.name(),
				downloading.name(),
				downloaded.name()};
	}

	/**
	 * Returns the first constant in declaration order whose id matches, so id 4 yields
	 * uploadedConverting; an unmatched id throws IllegalArgumentException.
	 */
	public static final FileUploadStatus createFromId(int id){
		for(FileUploadStatus evt : FileUploadStatus.values()){
			if (id == evt.id)
				return evt;
		}
		throw new IllegalArgumentException("Invalid file upload status id: " + id);
	}

	/**
	 * Queued becomes uploadedConverting, processed becomes uploaded, and failed, clientTimeOff or
	 * unknown become uploadedConversionFailed; a null argument throws NullPointerException from
	 * the enum switch.
	 */
	public static final FileUploadStatus getStatusForConversionStatus(ConversionTicketStatus ticketStatus){
		switch (ticketStatus){
			case queued:
				return uploadedConverting;
			case processed:
				return uploaded;
			case failed:
			case clientTimeOff:
			case unknown:
				return uploadedConversionFailed;
		}
		return uploadedFailed;
	}
}
