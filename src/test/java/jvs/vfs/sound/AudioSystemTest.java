/*
 * Checks that the VFS audio system loads sound providers listed by class name in files under
 * /etc/sound, and that BasicAudioFileReader and BasicFormatConversionProvider serve through them.
 * A WAVE file written with the JDK writer is read back and converted to float PCM, and unsupported
 * input is rejected.
 */
package jvs.vfs.sound;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.junit.Test;

import jvs.vfs.TestRoot;
import jvs.vfs.sound.sampled.spi.BasicAudioFileReader;
import jvs.vfs.sound.sampled.spi.BasicFormatConversionProvider;

import x.java.io.File;

public class AudioSystemTest {
	@Test
	public void providersListedInVfsFolderServeReadsAndConversions() throws Exception {
		// The lines mix CRLF and LF and include a blank line. The unknown class no.such.Reader
		// must not keep the WAVE reader from being used.
		TestRoot.write("/etc/sound/readers", "com.sun.media.sound.WaveFileReader\r\n\r\nno.such.Reader\n");
		TestRoot.write("/etc/sound/converters", "com.sun.media.sound.AudioFloatFormatConverter\n");
		AudioSystem.getAudioSystem().init(new File("/etc/sound"));

		// 16-bit mono little-endian PCM at 8000 Hz: 1600 zero bytes make 800 two-byte frames, the
		// length checked after reading back.
		AudioFormat pcm = new AudioFormat(8000f, 16, 1, true, false);
		byte[] samples = new byte[1600];
		ByteArrayOutputStream wav = new ByteArrayOutputStream();
		javax.sound.sampled.AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), pcm, 800),
				AudioFileFormat.Type.WAVE, wav);

		BasicAudioFileReader reader = new BasicAudioFileReader();
		AudioInputStream in = reader.getAudioInputStream(new ByteArrayInputStream(wav.toByteArray()));
		assertTrue(in.getFormat().matches(pcm));
		assertEquals(800, in.getFrameLength());

		BasicFormatConversionProvider converter = new BasicFormatConversionProvider();
		AudioInputStream f = converter.getAudioInputStream(AudioFormat.Encoding.PCM_FLOAT, in);
		assertEquals(AudioFormat.Encoding.PCM_FLOAT, f.getFormat().getEncoding());
		// Asking for the format the stream already has returns the very same stream object.
		assertSame(in, converter.getAudioInputStream(pcm, in));
		try {
			// ULAW is outside what the one listed converter offers, so the request fails with
			// IllegalArgumentException.
			converter.getAudioInputStream(AudioFormat.Encoding.ULAW, in);
			fail();
		} catch (IllegalArgumentException expected) {
		}

		try {
			reader.getAudioInputStream(new ByteArrayInputStream("not a sound".getBytes()));
			fail();
		} catch (UnsupportedAudioFileException e) {
			// Bytes that no reader accepts give this exact message.
			assertEquals("could not get audio input stream from input stream", e.getMessage());
		}
	}
}
