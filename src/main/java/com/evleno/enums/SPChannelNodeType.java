/*
 * Maps node type names to constants and back, trying exact constant names first, with
 * fileCollectionItem and fileUploadItem as aliases for item and upload. Any other name, including
 * null, becomes unknown.
 */
package com.evleno.enums;

public enum SPChannelNodeType {
	collection,
	album,
	item,
	template,
	uri,
	upload,
	reference,
	unknown;

	public static final SPChannelNodeType create(final String typeName) {
		for (final SPChannelNodeType type : values()) {
			if (type.name().equals(typeName))
				return type;
		}

		if ("fileCollectionItem".equals(typeName))
			return item;

		if ("fileUploadItem".equals(typeName))
			return upload;

		return unknown;
	}

	public static final String stringForPersonalContentItemType(final SPChannelNodeType type) {
		switch (type) {
			case upload:
				return "fileUploadItem";

			case item:
				return "fileCollectionItem";
		}

		return type.name();
	}
}
