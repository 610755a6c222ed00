/*
 * Presents every loaded format converter as one FormatConversionProvider. A conversion goes to the
 * first codec in the static codecs array that reports support for the request, and an
 * IllegalArgumentException is thrown when none does. The encoding and format queries merge every
 * codec's answers, and the support checks return true if any codec says yes. init replaces the
 * array as a whole, and while it is empty each query returns an empty array or false.
 */
package jvs.vfs.sound.sampled.spi;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.spi.FormatConversionProvider;

/**
 * BasicFormatConversionProvider.
 * 
 */
public class BasicFormatConversionProvider extends FormatConversionProvider{
	/**
	 * Stays empty until init runs, and every method below indexes it.
	 */
	private static FormatConversionProvider codecs[] = new FormatConversionProvider[0];
	
	/**
	 * List order becomes the order in which codecs are asked; an element that is not a
	 * FormatConversionProvider makes toArray throw ArrayStoreException before the field changes.
	 */
	public static void init(List converters){
		codecs = (FormatConversionProvider[]) converters.toArray(new FormatConversionProvider[0]);
	}
	
	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.FormatConversionProvider#getAudioInputStream(javax.sound.sampled.AudioFormat, javax.sound.sampled.AudioInputStream)
	 */
	public AudioInputStream getAudioInputStream(AudioFormat targetFormat,
			AudioInputStream sourceStream) {
		// A source that already matches the target is returned unchanged, so this case works even
		// with no codecs loaded; for example, a 44100 Hz 16-bit stereo source requested in that
		// same format needs no codec.
		if (sourceStream.getFormat().matches(targetFormat)) {
			return sourceStream;	
		}
		
		// Only the first codec that claims support converts; later codecs that could also handle
		// the request are never asked.
		for (int i = 0; i < codecs.length; i++){
			if (codecs[i].isConversionSupported(targetFormat, sourceStream.getFormat())){
				return codecs[i].getAudioInputStream(targetFormat, sourceStream);
			}
		}
		
		throw new IllegalArgumentException("Unsupported conversion: " + targetFormat + " from " + sourceStream.getFormat());
	}

	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.FormatConversionProvider#getAudioInputStream(javax.sound.sampled.AudioFormat.Encoding, javax.sound.sampled.AudioInputStream)
	 */
	public AudioInputStream getAudioInputStream(AudioFormat.Encoding targetEncoding,
			AudioInputStream sourceStream) {
		// Unlike the format variant there is no pass-through step, so even a request for the
		// source's own encoding must be claimed by a codec.
		for (int i = 0; i < codecs.length; i++){
			if (codecs[i].isConversionSupported(targetEncoding, sourceStream.getFormat())){
				return codecs[i].getAudioInputStream(targetEncoding, sourceStream);
			}
		}
		
		throw new IllegalArgumentException("Unsupported conversion: " + targetEncoding + " from " + sourceStream.getFormat());		
	}

	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.FormatConversionProvider#getSourceEncodings()
	 */
	public AudioFormat.Encoding[] getSourceEncodings() {
        // Answers are concatenated without removing duplicates: two codecs that both list
        // PCM_SIGNED give it twice in the result.
        List encodings = new ArrayList();
		for (int i = 0; i < codecs.length; i++){
			AudioFormat.Encoding encs[] = codecs[i].getSourceEncodings();
			for (int j = 0; j < encs.length; j++){
				encodings.add(encs[j]);
			}
		}
		
		return (AudioFormat.Encoding[]) encodings.toArray(new AudioFormat.Encoding[0]);
	}

	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.FormatConversionProvider#getTargetEncodings()
	 */
	public AudioFormat.Encoding[] getTargetEncodings() {
        // Same merge as for source encodings, over each codec's full target list.
        List encodings = new ArrayList();
		for (int i = 0; i < codecs.length; i++){
			AudioFormat.Encoding encs[] = codecs[i].getTargetEncodings();
			for (int j = 0; j < encs.length; j++){
				encodings.add(encs[j]);
			}
		}
		
		return (AudioFormat.Encoding[]) encodings.toArray(new AudioFormat.Encoding[0]);
	}

	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.FormatConversionProvider#getTargetEncodings(javax.sound.sampled.AudioFormat)
	 */
	public AudioFormat.Encoding[] getTargetEncodings(AudioFormat sourceFormat) {
        // Each codec's answer for this one source format is appended, in codec order.
        List encodings = new ArrayList();
		for (int i = 0; i < codecs.length; i++){
			AudioFormat.Encoding encs[] = codecs[i].getTargetEncodings(sourceFormat);
			for (int j = 0; j < encs.length; j++){
				encodings.add(encs[j]);
			}
		}
		
		return (AudioFormat.Encoding[]) encodings.toArray(new AudioFormat.Encoding[0]);
	}

	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.FormatConversionProvider#getTargetFormats(javax.sound.sampled.AudioFormat.Encoding, javax.sound.sampled.AudioFormat)
	 */
	public AudioFormat[] getTargetFormats(AudioFormat.Encoding targetEncoding,
			AudioFormat sourceFormat) {
        // Formats are gathered from all codecs in codec order, so a caller that picks the first
        // entry gets the first codec's answer.
        List fmts = new ArrayList();
		for (int i = 0; i < codecs.length; i++){
			AudioFormat fmt[] = codecs[i].getTargetFormats(targetEncoding, sourceFormat);
			for (int j = 0; j < fmt.length; j++){
				fmts.add(fmt[j]);
			}
		}
		
		return (AudioFormat[]) fmts.toArray(new AudioFormat[0]);
	}

	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.FormatConversionProvider#isConversionSupported(javax.sound.sampled.AudioFormat, javax.sound.sampled.AudioFormat)
	 */
	public boolean isConversionSupported(AudioFormat targetFormat,
			AudioFormat sourceFormat) {
		// Returns on the first codec that answers yes, which is the same codec the stream
		// conversion above would pick.
		for (int i = 0; i < codecs.length; i++){
			if (codecs[i].isConversionSupported(targetFormat, sourceFormat)){
				return true;
			}
		}
		
		return false;
	}

	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.FormatConversionProvider#isConversionSupported(javax.sound.sampled.AudioFormat.Encoding, javax.sound.sampled.AudioFormat)
	 */
	public boolean isConversionSupported(AudioFormat.Encoding targetEncoding,
			AudioFormat sourceFormat) {
		for (int i = 0; i < codecs.length; i++){
			if (codecs[i].isConversionSupported(targetEncoding, sourceFormat)){
				return true;
			}
		}
		
		return false;
	}

	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.FormatConversionProvider#isSourceEncodingSupported(javax.sound.sampled.AudioFormat.Encoding)
	 */
	public boolean isSourceEncodingSupported(AudioFormat.Encoding sourceEncoding) {
		for (int i = 0; i < codecs.length; i++){
			if (codecs[i].isSourceEncodingSupported(sourceEncoding)){
				return true;
			}
		}
		
		return false;
	}

	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.FormatConversionProvider#isTargetEncodingSupported(javax.sound.sampled.AudioFormat.Encoding)
	 */
	public boolean isTargetEncodingSupported(AudioFormat.Encoding targetEncoding) {
		for (int i = 0; i < codecs.length; i++){
			if (codecs[i].isTargetEncodingSupported(targetEncoding)){
				return true;
			}
		}
		
		return false;
	}

}
