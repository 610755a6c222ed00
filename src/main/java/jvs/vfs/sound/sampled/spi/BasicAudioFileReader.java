/*
 * Presents every loaded audio file reader as one reader. Each lookup asks the static providers
 * array in order and returns the first result. A provider that throws
 * UnsupportedAudioFileException is skipped, while an IOException from any provider ends the search
 * and propagates. With no providers, or when none accept, the caller gets
 * UnsupportedAudioFileException. init is the only writer of the array, and all instances share it.
 */
package jvs.vfs.sound.sampled.spi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

/**
 * BasicAudioFileReader.
 * 
 */
public class BasicAudioFileReader extends AudioFileReader{
	/**
	 * Stays empty until init runs, so lookups before init report unsupported files.
	 */
	private static AudioFileReader providers[] = new AudioFileReader[0];
	
	/**
	 * Replaces the whole array with the list's contents in list order; every element must be an
	 * AudioFileReader, otherwise toArray throws ArrayStoreException and the old array stays.
	 */
	public static void init(List providers){
		BasicAudioFileReader.providers = (AudioFileReader[])providers.toArray(new AudioFileReader[0]);
	}
	
	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.AudioFileReader#getAudioFileFormat(java.io.File)
	 */
	public AudioFileFormat getAudioFileFormat(File file)
			throws UnsupportedAudioFileException, IOException {
		// Stays null until a provider returns, so null after the loop means no provider was tried
		// or all of them rejected the file.
		AudioFileFormat o = null;
		for (int i = 0; i < providers.length; i++){
			try{
				o = providers[i].getAudioFileFormat(file);
				// The loop stops at the first provider that returns without throwing, even if it
				// returned null; such a null then reaches the check below and becomes an exception
				// without later providers being tried.
				break;
			}catch(UnsupportedAudioFileException e){
				continue;
			}
		}
		
		if (o == null){
			throw new UnsupportedAudioFileException("file is not a supported file type");
		}
		
		return o;
	}

	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.AudioFileReader#getAudioFileFormat(java.io.InputStream)
	 */
	public AudioFileFormat getAudioFileFormat(InputStream stream)
			throws UnsupportedAudioFileException, IOException {
		AudioFileFormat o = null;
		for (int i = 0; i < providers.length; i++){
			try{
				o = providers[i].getAudioFileFormat(stream);
				break;
			}catch(UnsupportedAudioFileException e){
				continue;
			}
		}
		
		// With two providers where the first rejects and the second accepts, the second's format
		// is returned; with zero providers this throws at once.
		if (o == null){
			throw new UnsupportedAudioFileException("file is not a supported file type");
		}
		
		return o;
	}

	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.AudioFileReader#getAudioFileFormat(java.net.URL)
	 */
	public AudioFileFormat getAudioFileFormat(URL url)
			throws UnsupportedAudioFileException, IOException {
		AudioFileFormat o = null;
		for (int i = 0; i < providers.length; i++){
			try{
				o = providers[i].getAudioFileFormat(url);
				break;
			}catch(UnsupportedAudioFileException e){
				continue;
			}
		}
		
		if (o == null){
			throw new UnsupportedAudioFileException("file is not a supported file type");
		}
		
		return o;
	}

	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.AudioFileReader#getAudioInputStream(java.io.File)
	 */
	public AudioInputStream getAudioInputStream(File file)
			throws UnsupportedAudioFileException, IOException {
		AudioInputStream o = null;
		for (int i = 0; i < providers.length; i++){
			try{
				o = providers[i].getAudioInputStream(file);
				break;
			}catch(UnsupportedAudioFileException e){
				continue;
			}
		}
		
		// The input stream lookups use their own message text but follow the same first-success
		// rule as the format lookups.
		if (o == null){
			throw new UnsupportedAudioFileException("could not get audio input stream from input file");
		}
		
		return o;
	}

	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.AudioFileReader#getAudioInputStream(java.io.InputStream)
	 */
	public AudioInputStream getAudioInputStream(InputStream stream)
			throws UnsupportedAudioFileException, IOException {
		AudioInputStream o = null;
		for (int i = 0; i < providers.length; i++){
			try{
				o = providers[i].getAudioInputStream(stream);
				break;
			}catch(UnsupportedAudioFileException e){
				continue;
			}
		}
		
		if (o == null){
			throw new UnsupportedAudioFileException("could not get audio input stream from input stream");
		}
		
		return o;
	}

	/* (non-Javadoc)
	 * @see javax.sound.sampled.spi.AudioFileReader#getAudioInputStream(java.net.URL)
	 */
	public AudioInputStream getAudioInputStream(URL url)
			throws UnsupportedAudioFileException, IOException {
		AudioInputStream o = null;
		for (int i = 0; i < providers.length; i++){
			try{
				o = providers[i].getAudioInputStream(url);
				break;
			}catch(UnsupportedAudioFileException e){
				continue;
			}
		}
		
		if (o == null){
			throw new UnsupportedAudioFileException("could not get audio input stream from input URL");
		}
		
		return o;
	}

}
