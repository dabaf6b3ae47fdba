/*
 * Holds a group's file-transfer settings and builds from them an extension matcher and a message
 * describing them. The constructor turns the comma-separated extension list into a
 * FileExtensionFilter once, so the filter reflects the values given at construction.
 */
package unnamed;

import java.util.ArrayList;

public final class FileTransferSettings {
	private boolean enabled = false;
	private String uploadUrl = "";
	private String downloadUrl = "";
	/**
	 * Passed unchanged to the filter as its size limit.
	 */
	private int maxFileSize = 1024;
	private String permission = "11111";
	private String acceptedExtensions = "*.*";
	/**
	 * No setting feeds it: it stays "", so downloads depend on the enable flag alone.
	 */
	private String accessKey = "";
	private Matcher filter;

	/**
	 * The defaults are disabled, no URLs, size 1024, permission "11111" and every extension.
	 */
	public FileTransferSettings() {
		this(0 == 1, "", "", 1024, "11111", "*.*");
	}

	public FileTransferSettings(final boolean enabled, final String uploadUrl, final String downloadUrl, final int maxFileSize, final String permission, final String acceptedExtensions) {
		this.enabled = enabled;
		this.uploadUrl = uploadUrl;
		this.downloadUrl = downloadUrl;
		this.maxFileSize = maxFileSize;
		this.permission = permission;
		this.acceptedExtensions = acceptedExtensions;

		boolean treatAsAllowAll = 0 == 1;
		final ArrayList extensions = new ArrayList();
		// For example, "jpg, png" yields ["jpg","png"]. "jpg,*" stops at "*" and discards the
		// list, so null is passed to the filter instead.
		final String[] items = this.acceptedExtensions.split(",");

		for(int i = 0; i < items.length; i++) {
			final String item = items[i].trim();

			if(item.equals("*") || item.equals("*.*")) {
				treatAsAllowAll = true;

				break;
			}

			extensions.add(item);
		}

		if(treatAsAllowAll) {
			this.filter = new FileExtensionFilter(this.maxFileSize, null);
		}else {
			this.filter = new FileExtensionFilter(this.maxFileSize, extensions);
		}
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final int getMaxFileSize() {
		return this.maxFileSize;
	}

	public final String getPermission() {
		return this.permission;
	}

	public final String getUploadUrl() {
		return this.uploadUrl;
	}

	public final String getDownloadUrl() {
		return this.downloadUrl;
	}

	public final String getAcceptedExtensions() {
		return this.acceptedExtensions;
	}

	public final String getAccessKey() {
		return this.accessKey;
	}

	public final Matcher getFilter() {
		return this.filter;
	}

	/**
	 * The access key and filter are not part of the payload. Enable is written as "On" or "Off",
	 * and the size as its decimal string.
	 */
	public final Message toPayload() {
		Message fileTransferElement = null;
		Message publicElement = fileTransferElement = new Message("file-transfer");

		publicElement.putParam("enable", this.enabled ? "On" : "Off");
		publicElement.putParam("uploadURL", this.uploadUrl);
		publicElement.putParam("downloadURL", this.downloadUrl);
		publicElement.putParam("maxFileSize", new StringBuilder(String.valueOf(this.maxFileSize)).toString());
		publicElement.putParam("permission", this.permission);
		publicElement.putParam("acceptedExtensions", this.acceptedExtensions);

		return fileTransferElement;
	}
}
