/*
 * Turns raw lyric file bytes into an LRCModel of parallel, time-sorted arrays of start times
 * (microseconds) and text lines. parse hands the bytes to decodeAndParse, which picks a charset
 * from the byte order mark or a strict UTF-8 attempt, then calls parseLrc. parseLrc splits the
 * text into lines, expands each bracketed time tag into its own entry, routes non-numeric tags to
 * parseTag for metadata, and sorts the entries by time. splitOverflowLines then breaks any line
 * wider than the given pixel width into several shorter, timed lines. The result is null when
 * parsing throws or yields no timed lines.
 */
package com.quavatro.ingkee.v1.core.lyric;

import android.graphics.Paint;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.room.LRCModel;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Vector;

public class LrcParser
{
	/**
	 * Used by position in decodeAndParse: index 0 for UTF-8, 1 after an FF FE byte order mark, and
	 * 2 as the fallback when strict UTF-8 decoding fails.
	 */
	private static String[] charsets = {"UTF-8", "unicode", "GBK", "ISO8859-1", "BIG5"};
	
    /**
     * Builds a fresh Paint with only the text size set, so the default typeface is measured; the
     * width is truncated to whole pixels.
     */
    public static int measureWidth(String _text,float size)
    {
    	Paint p = new Paint();
    	p.setTextSize(size);
    	return (int)p.measureText(_text);
    }
    
    /**
     * Mutates and returns the same model, replacing both arrays with the split result.
     */
    public static LRCModel splitOverflowLines(LRCModel lrcModel,float size,float width)
    {
    	Vector<String> words = new Vector<String>();
    	Vector<Long> times = new Vector<Long>();
    	for(int i = 0 ; i  < lrcModel.lrc_time.length ; i++)
    	{
    		if(measureWidth(lrcModel.lrc_word[i],size) > width)
    		{
    			// Time span of the line in microseconds: the gap to the next line, or 5,000,000
    			// (five seconds) for the last line.
    			long dt;
    			if(i < lrcModel.lrc_time.length-1)
    				dt = lrcModel.lrc_time[i+1]- lrcModel.lrc_time[i];
    			else
    				dt = 5000*1000;
    			String wordTrimed = lrcModel.lrc_word[i];
    			wordTrimed = wordTrimed.trim();
    			// Float division then truncation, e.g. text 450 px in a 300 px width gives 1 + 1 =
    			// 2 lines. A line wider only because of surrounding spaces can get 1 here and is
    			// kept whole by the loop below.
    			int lineCnt = 1+(int)(measureWidth(wordTrimed,size)/width);
    			long deltaTime = dt/lineCnt;
    			int charsILine = wordTrimed.length()/(lineCnt);
    			// For two lines, prefer breaking at the delimiter closest to the middle character,
    			// timing the break in proportion to the characters before it.
    			if(lineCnt==2)
    			{
    				String delimiters = " ,;，；-_|";
    				boolean hasDlms = false;
    				int pos = 0;
    				for(int k = 0 ; k < wordTrimed.length() ; k++)
    				{
    					if(delimiters.indexOf(wordTrimed.charAt(k))>=0)
    					{
    						// Only a delimiter strictly closer to the middle than the current
    						// choice replaces it. For "hello world" (length 11, middle 5) the
    						// space at 5 wins, and with dt 2,200,000 the second line starts
    						// 2,200,000*5/11 = 1,000,000 later.
    						if(Math.abs(wordTrimed.length()/lineCnt - pos) > Math.abs(wordTrimed.length()/(lineCnt) - k))
    						{
    							hasDlms = true;
    							pos = k;
    							deltaTime = dt * k/wordTrimed.length();
    							// A break whose first part, delimiter included, is still too wide
    							// is rejected, though a later closer delimiter can set the flag
    							// again.
    							if(width < measureWidth(wordTrimed.substring(0,k+1),size))
    							{
    								hasDlms = false;
    							}
    						}
    					}
    				}
    				// The delimiter character itself is dropped from both parts.
    				if(hasDlms)
    				{
    					String w2 = wordTrimed.substring(pos+1,wordTrimed.length());
    					// If the part after the delimiter is still too wide it is halved by
    					// character count, giving three lines; the third starts after an extra
    					// share of dt proportional to that half's length.
    					if(width < measureWidth(w2,size))
    					{
    						long secondLineDuration = dt * (w2.length()/2)/wordTrimed.length();
	    					words.add(wordTrimed.substring(0,pos));
	    					words.add(wordTrimed.substring(pos+1,pos+1+w2.length()/2));
	    					words.add(wordTrimed.substring(pos+1+w2.length()/2,wordTrimed.length()));
	    					times.add(lrcModel.lrc_time[i]);
	    					times.add(lrcModel.lrc_time[i]+deltaTime);
	    					times.add(lrcModel.lrc_time[i]+deltaTime+secondLineDuration);
    					}
    					else
    					{
	    					words.add(wordTrimed.substring(0,pos));
	    					words.add(wordTrimed.substring(pos+1,wordTrimed.length()));
	    					times.add(lrcModel.lrc_time[i]);
	    					times.add(lrcModel.lrc_time[i]+deltaTime);
    					}
    				}
    				else
    				{
    					// No usable delimiter: split at the middle character, with deltaTime left
    					// at dt/2.
    					words.add(wordTrimed.substring(0,wordTrimed.length()/2));
    					words.add(wordTrimed.substring(wordTrimed.length()/2,wordTrimed.length()));
    					times.add(lrcModel.lrc_time[i]);
    					times.add(lrcModel.lrc_time[i]+deltaTime);
    				}
    			}
    			else
                    for (int k = 0; k < lineCnt; k++) {
                        if (k == lineCnt - 1)
                            words.add(wordTrimed.substring(k * charsILine, wordTrimed.length()));
                        else
                            words.add(wordTrimed.substring(k * charsILine, k * charsILine + charsILine));
                        times.add(lrcModel.lrc_time[i] + k * deltaTime);
                    }
    		}
    		else
    		{
    			words.add(lrcModel.lrc_word[i]);
    			times.add(lrcModel.lrc_time[i]);
    		}
    	}
    	lrcModel.lrc_time = new long[times.size()];
    	lrcModel.lrc_word = new String[words.size()];
    	for(int i = 0 ; i < words.size() ; i++)
    	{
    		lrcModel.lrc_time[i] = times.elementAt(i);
    		lrcModel.lrc_word[i] = words.elementAt(i);
    	}
    	return lrcModel;
    	
    }
    
	/**
	 * A null input returns an empty model rather than null, and it skips the width splitting.
	 */
	private static LRCModel parseLrc(String lrc,String path,float size,float width) {
		 Vector vtime;
		 Vector vword;
		 long tp;
		 int i;
		 int k;
		 int pos = 0;
		 boolean isModify = false;
		LRCModel lrcModel = new LRCModel();
		if(lrc == null)
			return lrcModel;
	    lrcModel.path = path; 
	    
		try
		{
		    vtime = new Vector();
		    vword = new Vector();
		    
		    pos = 0;
	
	    	// Splits on '\n', keeping only trimmed lines longer than one character; trim also
	    	// drops a trailing '\r'.
	    	for(i = 0 ; i < lrc.length() ;i++)
	    	{
	    		if(i < lrc.length()-1)
	    		{
			    	if(lrc.charAt(i) == '\n')
			    	{
			    		if(lrc.substring(pos,i).trim().length()>1)
			    			vtime.addElement(lrc.substring(pos,i).trim());
			    		pos = i+1;
			    	}
	    		}
	    		else
	    		{
		    		// The final character is never a split point, so the last line always runs to
		    		// the end of the text.
		    		if(lrc.substring(pos,i).trim().length()>1)
		    			vtime.addElement(lrc.substring(pos, lrc.length()).trim());
	    			
	    			break;
	    		}
	    	}
	    	for(i = 0 ; i < vtime.size(); i++)
	    	{
	    		// Any line opening with '[' marks the lyrics as timed; the flag is only ever
	    		// cleared here.
	    		if(((String)vtime.elementAt(i)).startsWith("["))
	    		{
	    			lrcModel.isStatic = false;
	    			break;
	    		}
	    	}

	    	if(lrcModel.isStatic && vtime.size()>0)
	    	{
	    		// Static lyrics get a fixed notice line at time 0 ahead of their text.
	    		LrcLine lrcLine = new LrcLine();
		        lrcLine.time = 0;
		        lrcLine.text = "本歌词为静态歌词";
		    	vword.addElement(lrcLine);
	    	}
	    	// get the lrc_words
	    	for(i = 0 ; i < vtime.size(); i++)
	    	{
	    		String line = (String)vtime.elementAt(i);
	    		if(lrcModel.isStatic)
	    		{
	    			// The prepended tag has two colons, so parseTimestamp's seconds parse fails,
	    			// leaving 0, and every static line lands at time 0.
	    			line = "[00:00:00]" + line;
	    		}
	    		String lrc_word = LrcParser.getLyricText(line);
	    		String[] ts = LrcParser.splitTimeTags(line);
	    		// A line carrying several time tags, such as "[00:12.00][01:30.00]chorus",
	    		// produces one entry per tag sharing the same text.
	    		for(k = 0 ; k < ts.length ; k++)
	    		{
	    			LrcLine lrcLine = new LrcLine();
	    			lrcLine.time = LrcParser.parseTimestamp(ts[k]);
					// A negative time means the tag did not start with a digit, so it is read as
					// metadata instead of a lyric entry.
					if(lrcLine.time < 0)
					{
						LrcParser.parseTag(ts[k],lrcModel);
					}
					else
					{
						lrcLine.text = lrc_word;
						vword.addElement(lrcLine);
					}
					
		
	    		}
	    	}

	    	// build the lrcModel
			lrcModel.lrc_time = new long[vword.size()];
			lrcModel.lrc_word = new String[vword.size()];
			for(i = 0 ; i < vword.size() ; i++)
			{
				lrcModel.lrc_time[i] = ((LrcLine)vword.elementAt(i)).time;
				lrcModel.lrc_word[i] = ((LrcLine)vword.elementAt(i)).text;
			}
			// sort the order
	        for (i = 0; i < lrcModel.lrc_time.length; i++) {
	            isModify = false;
	            for (k = 0; k < lrcModel.lrc_time.length - i - 1; k++) {
	                long a = lrcModel.lrc_time[k];
	                long b = lrcModel.lrc_time[k + 1];
	                if (a > b) {
	                    tp = lrcModel.lrc_time[k];
	                    lrcModel.lrc_time[k] = lrcModel.lrc_time[k+1];
	                    lrcModel.lrc_time[k + 1] = tp;

	                    String s = lrcModel.lrc_word[k];
	                    lrcModel.lrc_word[k] = lrcModel.lrc_word[k+1];
	                    lrcModel.lrc_word[k + 1] = s;

	                    isModify = true;
	                }
	            }
	            if (isModify == false) {
	                break;
	            }
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			lrcModel = null;
		}
		finally
		{
        	// An empty result is reported as null as well as a failure.
        	if(lrcModel != null && (lrcModel.lrc_time == null || lrcModel.lrc_time.length <=0))
        		lrcModel = null;
		}
		
        if(lrcModel!=null)
        	return splitOverflowLines(lrcModel,size,width);
        else
        	return lrcModel;
	}
	
	public static LRCModel parse(byte[] _byteBuffer,String path,float size,float width)
	{
		LRCModel lrcModel = decodeAndParse(_byteBuffer,path,size,width);
		return lrcModel;
	}

    static class LrcLine {
        public long time = 0;
        public String text = "";
    }

    private static LRCModel decodeAndParse(byte[] _byteBuffer,String path,float size,float width) {
        String s = null;
        // Signed bytes EF BB BF, the UTF-8 byte order mark.
        if ((_byteBuffer.length >= 3) && (_byteBuffer[0] == -17) && (_byteBuffer[1] == -69) && (_byteBuffer[2] == -65)) {
            try {
                s = new String(_byteBuffer, charsets[0]);
            } catch (Exception _e) {
                _e.printStackTrace();
                s = null;
            }
            // The platform default charset is the last resort whenever a named decode fails.
            if (s == null)
                s = new String(_byteBuffer);
        } else {
            // Signed bytes FF FE, a UTF-16 little-endian byte order mark.
            if ((_byteBuffer.length >= 2) && (_byteBuffer[0] == -1) && (_byteBuffer[1] == -2)) {
                int charset_index = 1;
                try {
                    s = new String(_byteBuffer, charsets[charset_index]);
                } catch (Exception _e) {
                    _e.printStackTrace();
                    s = null;
                }
                if (s == null) {
                    s = new String(_byteBuffer);
                }
            } else {
                try {
                    // A CharsetDecoder reports malformed input by default, so invalid UTF-8 throws
                    // here and falls through to the index 2 charset.
                    s = Charset.forName(charsets[0]).newDecoder().decode(ByteBuffer.wrap(_byteBuffer)).toString();
                } catch (Exception _e) {
                    try {
                        s = new String(_byteBuffer, charsets[2]);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        s = null;
                    }
                }
                if (s == null) {
                    String ch = new String(_byteBuffer);
                    s = ch;
                }
            }
        }
        InKeLog.logInfo("LRCparser", "lyric:" + s);
        return parseLrc(s, path,size,width);
    }

    /**
     * Collects the text between each '[' and the following ']', skipping empty tags; returns an
     * empty array if either bracket is absent.
     */
    public static String[] splitTimeTags(String _input) {
        String tags[] = {};
        String s1;
        int k;
        if ((_input.indexOf("[") < 0) || (_input.indexOf("]") < 0)) {
            return tags;
        }
        s1 = "";
        Vector tagList = new Vector();
        for (k = 0; k < _input.length(); k++) {
            if (_input.charAt(k) == '[') {
                s1 = "";
                continue;
            }
            if (_input.charAt(k) == ']') {
                if(s1.length()>0)
                	tagList.addElement(s1);
                continue;
            }
            s1 += _input.charAt(k);
        }

        tags = new String[tagList.size()];
        for(k = 0 ; k < tags.length ; k++)
        	tags[k] = (String) tagList.elementAt(k);
        // return
        return tags;
    }

    /**
     * Minutes before ':', seconds before '.', and the fraction read as hundredths, all in
     * microseconds: "01:23.45" gives 60,000,000 + 23,000,000 + 450,000 = 83,450,000. A part that
     * fails to parse leaves it and later parts at 0.
     */
    public static long parseTimestamp(String _input) {
        int n = 0;
        int m = 0;
        int k = 0;
        if(_input.charAt(0) > '9' || _input.charAt(0) < '0')
        	return -1;
        try {
            n = Integer.parseInt(_input.substring(0,_input.indexOf(":")));
            if(_input.indexOf(".")>=0) {
                m = Integer.parseInt(_input.substring(_input.indexOf(":") + 1,_input.indexOf(".")));
                k = Integer.parseInt(_input.substring(_input.indexOf(".") + 1, _input.length()));
            } else {
                m = Integer.parseInt(_input.substring(_input.indexOf(":") + 1, _input.length()));
                k = 0;
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
        return  (((long)n*60) * 1000*1000 + (long)m * 1000*1000 + (long)k * 10*1000);
    }

	/**
	 * Splits at the first ':' into key and value; unknown keys are ignored, and an offset that is
	 * not a number leaves the model's offset unchanged.
	 */
	public static void parseTag(String tag, LRCModel model) {
		if(tag.indexOf(":")>=0 && tag.length()!=1)
		{
			String key = tag.substring(0,tag.indexOf(":"));
			String value = tag.substring(tag.indexOf(":")+1,tag.length());
			if(key.equals("ti"))
				model.title = value;
			else if(key.equals("ar"))
				model.artist = value;
			else if(key.equals("al"))
				model.album = value;
			else if(key.equals("by"))
				model.by = value;
			else if(key.equals("offset"))
			{
				if(!StringUtils.isEmpty(value))
					try {
						model.offset = Long.parseLong(value);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
			}
		}
	}

	/**
	 * Returns the text after the last ']' of the trimmed line, or "" when the line has no ']' or
	 * ends with one.
	 */
	public static String getLyricText(String line) {
		line = line.trim();
		if(line.endsWith("]"))
			return "";
		else if(line.indexOf("]")<0)
			return "";
		else
			return line.substring(line.lastIndexOf(']')+1,line.length());
	}

}
