/*
 * Loads audio plug-ins named in text files and installs them as the shared readers and converters.
 * init lists the files under a provider directory and treats each nonblank trimmed line as a class
 * name. It loads that class through the VFS class loader, creates it with its no-argument
 * constructor and sorts it by type. The two lists then replace the static arrays in
 * BasicAudioFileReader and BasicFormatConversionProvider, in file-then-line order, which is the
 * order those delegators try them.
 */
package jvs.vfs.sound;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.FormatConversionProvider;

import jvs.vfs.FileSystem;
import jvs.vfs.sound.sampled.spi.BasicAudioFileReader;
import jvs.vfs.sound.sampled.spi.BasicFormatConversionProvider;
import jvs.vfs.util.Log;

import x.java.io.File;

/**
 * AudioSystem - implements sampled functions.
 * 
 */
public class AudioSystem{
	private static AudioSystem instance = new AudioSystem();
	
	/*
	 * private
	 */
	private AudioSystem(){
	        
	}
	
	public static AudioSystem getAudioSystem(){
		return instance;
	}
	
	/**
	 * init.
	 *
	 * @param providerDir provider config dir.
	 */
	public void init(File providerDir){
		File files[] = (File[]) providerDir.listFiles();
		// An empty or unlistable directory returns before the replacement step, so the earlier
		// provider arrays stay in place.
		if (files == null || files.length == 0){
			return;
		}
		
		List providers = new ArrayList();
		List converters = new ArrayList();
		ClassLoader cl = FileSystem.getFileSystem().getVfsClassLoader();
		for (int i = 0; i < files.length; i++){
			Log.log(Log.DEBUG, this, files[i]);
			// Splitting "a.B\r\nc.D" gives "a.B", "", "c.D"; the empty middle entry is skipped
			// below.
			String fileNames[] = files[i].getContent().split("[\r\n]");
			if (fileNames == null || fileNames.length == 0){
				continue;
			}
			
			for (int j = 0; j < fileNames.length; j++){
				try{
					String name = fileNames[j];
					if (name == null){
						continue;
					}
					name = name.trim();
					if (name.length() == 0){
						continue;
					}
					Log.log(Log.DEBUG, this, name);

					Class c = cl.loadClass(name);
					Object o = c.newInstance();
					Log.log(Log.INFO, this, o);
					if (o instanceof AudioFileReader){
						providers.add(o);
					}else if (o instanceof FormatConversionProvider){
						converters.add(o);
					}
				}catch(Exception e){
					Log.log(Log.ERROR, this, e);
				}
			}
		}
			
		BasicAudioFileReader.init(providers);
		BasicFormatConversionProvider.init(converters);
	}
	
}
