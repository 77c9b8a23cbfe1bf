/*
 * One message part, either text or a file: the text constructor sets type "text", and setFilePart
 * switches the type to "file" and stores the attachment.
 */
package com.welvovik.cpaas.mobile.messaging;

import com.welvovik.cpaas.mobile.messaging.api.Attachment;
import com.welvovik.cpaas.mobile.messaging.api.Part;

public class PartImpl implements Part {
	
	private String type;
	private String text = null;
	private Attachment file = null;
	

	/**
	 * Leaves the type null until setFilePart runs.
	 */
	public PartImpl(){
		
	}

	public PartImpl(String message) {
		type = "text";
		text = message;		
	}

	public void setFilePart(Attachment attachment){
		type = "file";
        file = attachment;
	}
	
	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public Attachment getFile() {
		return file;
	}

}
