/*
 * One file part for HttpClientManager.post. Each constructor sets either data or inStream and
 * leaves the other null, and post sends the bytes when they are present, otherwise reading the
 * stream to its end and closing it.
 */
package org.ixranex.tour.model;

import java.io.InputStream;

/**
 * One file part of a multipart form: its data comes either as bytes or as a stream.
 */
public class FormFile {

	private String fileName;
	/**
	 * Non-null only when built from bytes.
	 */
	private byte[] data;
	/**
	 * Non-null only when built from a stream; post closes it after use, so a FormFile can be sent
	 * once.
	 */
	private InputStream inStream;
	private String paramName;
	/**
	 * Written as-is into the part's Content-Type header.
	 */
	private String contentType;

	public FormFile(String fileName, InputStream inStream, String paramName, String contentType) {
		this.fileName = fileName;
		this.inStream = inStream;
		this.paramName = paramName;
		this.contentType = contentType;
	}

	public FormFile(String fileName, byte[] data, String paramName, String contentType) {
		this.fileName = fileName;
		this.data = data;
		this.paramName = paramName;
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getData() {
		return data;
	}

	public InputStream getInStream() {
		return inStream;
	}

	public String getParamName() {
		return paramName;
	}

	public String getContentType() {
		return contentType;
	}
}
