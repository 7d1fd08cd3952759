/*
 * Plays a WAV file on a background thread by streaming its bytes into an AudioTrack. Play stores
 * the path, sets the isPlaying flag and starts a thread that runs run, so calls made while the
 * flag is set are ignored. run opens the file, parses the RIFF header into a WavHeader with the
 * big-endian tag reader and the little-endian number readers, then picks the PCM encoding and
 * channel setup. It copies the stream to the track in 8192-byte chunks until no bytes remain. The
 * flag is cleared on the failure returns and after playback ends.
 */
package com.alvivan.im;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AudioPlay implements Runnable {
	private boolean isPlaying = false;
	/**
	 * Packs four characters with the first in the top byte, so 'R','I','F','F' gives 0x52494646,
	 * matching what ReadTag builds from the same bytes.
	 */
	private int Tag( char a, char b, char c, char d )
	{
		return 	((int)a << 24) | 
				((int)b << 16) | 
				((int)c << 8) | 
				(int)d;
	}
	// Reads a four-character chunk id, first byte highest
	private int ReadTag(DataInputStream dis)
	{
		int ret = 0;
		try
		{
			// readByte is signed, but ASCII tag bytes are below 0x80, so no sign bits spread into
			// the result; on a read failure the bytes read so far are returned.
			int value = dis.readByte(); 	
			ret |= value;
			value = dis.readByte(); 	
			ret = ret << 8;
			ret |= value;
			value = dis.readByte(); 	
			ret = ret << 8;
			ret |= value;
			value = dis.readByte(); 	
			ret = ret << 8;
			ret |= value;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	// Little-endian 32-bit value
	private int ReadInt32( DataInputStream dis )
	{
		int ret = 0;
		try
		{
			// Unsigned reads keep each byte in 0..255 so OR-ing cannot smear sign bits; bytes 44
			// AC 00 00 give 0xAC44 = 44100.
			int value = dis.readUnsignedByte();	
			ret |= ( value << 0 );
			value = dis.readUnsignedByte();
			ret |= ( value << 8 );
			value = dis.readUnsignedByte();
			ret |= ( value << 16 );
			value = dis.readUnsignedByte();
			ret |= ( value << 24 );
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	// Little-endian 16-bit value
	private int ReadInt16( DataInputStream dis )
	{
		int ret = 0;
		try
		{
			int value = dis.readUnsignedByte();	
			ret |= ( value << 0 );
			value = dis.readUnsignedByte();
			ret |= ( value << 8 );
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	private boolean ReadWAVHeader(DataInputStream dis, WavHeader head)
	{
		boolean ret = false;
		try {
			// A canonical header with a 16-byte fmt chunk is exactly 44 bytes, so shorter inputs
			// are rejected before any read.
			if( dis.available() > 44 )
			{
				// The mark limit is large enough that the reset below still works after the header
				// bytes have been consumed.
				dis.mark(Integer.MAX_VALUE);
				int chunk = ReadTag( dis );
				int chunkSize = ReadInt32( dis );
				if( chunk == Tag('R','I','F','F') &&
					chunkSize >= 4)
				{
					int format = ReadTag( dis );
					if( format == Tag('W','A','V','E') )
					{
						int subchunk1 = ReadTag( dis );
						int subchunk1Size = ReadInt32( dis );
						if( subchunk1 == Tag('f','m','t',' ') )
						{
							// Sixteen bytes cover the six fields read here; any extra fmt bytes
							// are skipped over by the reset.
							if( subchunk1Size >= 16 )
							{
								head.format = ReadInt16(dis);
								head.channels = ReadInt16(dis);
								head.sampleRate = ReadInt32(dis);
								head.byteRate = ReadInt32(dis);
								head.blockAlign = ReadInt16(dis);
								head.bitsPerSample = ReadInt16(dis);
							}
							else
							{
								// This returns without resetting the stream, but run closes it on
								// failure anyway.
								return false;
							}
								
						}
						// Rewind so playback starts from the beginning of the file
						dis.reset();
						ret = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private String audioPath;
	public void Play(String path)
	{
		if( !isPlaying )
		{
			audioPath = path;
			isPlaying = true;
			Thread play = new Thread(this);
			play.start();
		}
	}
	
	/**
	 * ReadWAVHeader fills these fields, and a zero means the field was never read.
	 */
	public class WavHeader
	{
		public int format = 0;
		public int sampleRate = 0;
		public int bitsPerSample = 0;
		public int channels = 0;
		public int byteRate = 0;
		public int blockAlign = 0;
	}
	@Override
	public void run() {
		File f = new File(audioPath);
        if(!f.exists())
        {
        	Log.e( "AudioPlay", "record fils not exist" );
        	isPlaying = false;
        	return;
        }
        else
        {
        	InputStream in = null;
        	try
        	{
        		in= new FileInputStream(f);
			} 
        	catch (IOException e)
        	{
				e.printStackTrace();
				Log.e( "AudioPlay", "play audio open file error" );
			}
        	BufferedInputStream bis = new BufferedInputStream(in);
      		DataInputStream dis = new DataInputStream(bis);
      		WavHeader head = new WavHeader();
			boolean ret = ReadWAVHeader( dis,head );
			// If the first subchunk is not "fmt ", the header parse still returns true with zeroed
			// fields, and this zero check rejects it.
			if( !ret || 
				(ret && 
				 (head.sampleRate == 0||
				 head.channels == 0  ||
				 head.bitsPerSample == 0 )))
			{
				Log.e( "AudioPlay", "read wav file failed");
				try {
					dis.close();
					bis.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				isPlaying = false;
				return;	
			}
			else
			{
				// Bit depths other than 8 or 16 keep ENCODING_DEFAULT.
				int audioFormat = AudioFormat.ENCODING_DEFAULT;
				if( head.bitsPerSample == 8 )
				{
					audioFormat = AudioFormat.ENCODING_PCM_8BIT;
				}
				else if( head.bitsPerSample == 16 )
				{
					audioFormat = AudioFormat.ENCODING_PCM_16BIT;
				}
				// The same 8192 bytes serve as both the read chunk and the AudioTrack buffer size.
				int bufferSize = 8192;
				byte[] audioData = new byte[bufferSize];
    	        // AudioTrack takes a channel configuration, not the header's channel count
    	        int channelConfig = head.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
    	        AudioTrack at = new AudioTrack(AudioManager.STREAM_MUSIC, head.sampleRate,
    	        		channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
    	        at.play();
    	        
    	        try {
    	        
    	        	while(dis.available() > 0)
    	        	{
    	        		int len = 0;
    	        		// The last read can return fewer than 8192 bytes, so only len bytes are
    	        		// passed to the track.
    	        		len = dis.read(audioData, 0, audioData.length);
    	        		at.write(audioData, 0, len);
    	        	}
	        	dis.close();
	        	bis.close();
				in.close();
				} catch (IOException e) {
				e.printStackTrace();
				Log.e("SpeechRecord", "read file error" );
				}
  			
  			// Stop and release run even after a read error, which frees the track.
  			at.stop();
  			at.release();
  			// Clearing the flag lets the next Play call start a new thread.
  			isPlaying = false;
			}
        }
	}
}
