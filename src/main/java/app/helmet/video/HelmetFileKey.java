package app.helmet.video;

import com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity.HelmetFile;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import app.util.StreamUtils;

/**
 * Cache key wrapping a HelmetFile. Its digest comes only from hashCode(), so two keys with equal
 * hash codes feed the same bytes to the digest.
 */
public class HelmetFileKey implements Key {
	public HelmetFile file;
	
	public HelmetFileKey(HelmetFile file){
		this.file = file;
	}
	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
		// The int hash fills the first 4 of the 32 bytes, and nothing else is written into the
		// buffer.
		byte[] bytes = ByteBuffer.allocate(32).putInt(this.hashCode()).array();
        messageDigest.update(bytes);
    }
	
	
	// Equal to itself, or to a HelmetFile (or a HelmetFileKey wrapping one) whose identifying
	// fields are all non-empty and match this key's file.
	@Override
	public boolean equals(Object o) {
		// Matches a HelmetFile or another HelmetFileKey's file. If either side has an empty identifying
		// field, the result is false, even when both sides lack it.
		if (o == this)
			return true;
		if (o instanceof HelmetFileKey)
			o = ((HelmetFileKey) o).file;
		if (o instanceof HelmetFile && o != null) {
			HelmetFile file2 = (HelmetFile) o;
			if (file != null) { 
				if(StreamUtils.isEmpty(file2.getId())||StreamUtils.isEmpty(file.getId()))
					return false;
				if(StreamUtils.isEmpty(file2.getDate())||StreamUtils.isEmpty(file.getDate()))
					return false;
				if(StreamUtils.isEmpty(file2.getName())||StreamUtils.isEmpty(file.getName()))
					return false;
				if(StreamUtils.isEmpty(file2.getResolution())||StreamUtils.isEmpty(file.getResolution()))
					return false;
				if(StreamUtils.isEmpty(file2.getFormat())||StreamUtils.isEmpty(file.getFormat()))
					return false;
				
				if (file.getId().equals(file2.getId())
						&& file.getDate().equals(file2.getDate())
						&& file.getName().equals(file2.getName())
						&& file.getFormat().equals(file2.getFormat())
						&& file.getResolution().equals(file2.getResolution())
						&& file.getSize() == file2.getSize()) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		if (file != null) {
			// Concatenates id, size, resolution, date and format, so id "a", size 12, resolution
			// "b", date "c", format "d" hash the string "a12bcd". A null field contributes the
			// text "null".
			String str = file.getId() + file.getSize()
					+ file.getResolution() + file.getDate()
					+ file.getFormat();
			return str.hashCode();
		} else {
			return super.hashCode();
		}
		
	}
}
