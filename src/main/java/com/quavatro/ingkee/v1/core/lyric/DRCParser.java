/*
 * Turns DRC lyric text, or XOR-masked bytes holding it, into a DRCModel whose lines fit a display
 * width. parseString splits the text on newlines and tries each line as timed lyrics first,
 * treating it as header tags only when no [start-end] range is found. It then bubble-sorts the
 * lines by start time and passes the model to segmentModel. segmentModel measures each line at the
 * given text size and breaks wide lines into sublines with proportional times. Parsing state lives
 * only in locals and the returned model, so the static methods keep no state between calls.
 */
package com.quavatro.ingkee.v1.core.lyric;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.room.DRCModel;
import com.quavatro.ingkee.entity.room.DRCModel.DRCLine;
import com.quavatro.ingkee.entity.room.DRCModel.DRCword;

import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DRCParser {
	
	private static String[] charsets = {"UTF-8", "unicode","GBK", "ISO8859-1", "BIG5"};
	
	/**
	 * Records where one <time> marker sits in a line and the number inside it; startIndex and
	 * endIndex are match offsets that parseWords uses to slice the word text between markers.
	 */
	static class WordMarker {
		int startIndex = 0;
		
		int endIndex = 0;
		
		long time = 0l;
		
	}
	
	/**
	 * Returns null when the model or its line array is null; otherwise returns the same model
	 * instance with drc_lines replaced, or left as it was if an exception is caught.
	 */
	public static DRCModel segmentModel(DRCModel model, float size, float width) {
	
		if (model != null && model.drc_lines != null) {
			try {
				ArrayList<DRCLine> lineList = new ArrayList<DRCLine>();
				for (DRCLine line : model.drc_lines) {
					// Lines that fit are kept as the same object; only lines wider than width are
					// replaced by the sublines from splitLine.
					if (line.getWidth(size) > width) {
						lineList.addAll(splitLine(line, size, width));
					} else {
						lineList.add(line);
					}
				}
				// allstring is cleared before getAllStringLine runs against the new line array.
				model.allstring = null;
				model.drc_lines = null;
				model.drc_lines = lineList.toArray(new DRCLine[lineList.size()]);
				model.getAllStringLine();
				return model;
			} catch (Exception e) {
				e.printStackTrace();
				return model;
			}
		}
		return null;
	}
	
	// 将超出显示宽度的一行拆分为多行
	private static ArrayList<DRCLine> splitLine(DRCModel.DRCLine srcline, float size, float width) {
	
		InKeLog.logInfo("lyricdevDRC", "srcLine=" + srcline.toString());
		ArrayList<DRCLine> lineList = new ArrayList<DRCLine>();
		DRCLine subline = null;
		if (srcline.words.length == 1) {
			String word = srcline.words[0].word;
			int totalw = srcline.words[0].getWidth(size);
			// The number of pieces is the measured width over the limit, rounded up, and each
			// piece aims at an equal share; e.g. totalw 300 and width 120 give repeat 3 and
			// subwidth 100.
			int repeat = (int) Math.ceil(totalw / width);
			int subwidth = (int) (totalw / (float) repeat);
			int start = 0;
			// Characters are added one at a time until the chunk reaches subwidth, so a chunk can
			// run one character past the target; the last character always closes the final chunk.
			for (int i = 1; i <= word.length(); i++) {
				String sub = word.substring(start, i);
				if (DRCModel.getStringWidth(sub, size) >= subwidth || i == word.length()) {
					DRCword cword = new DRCword();
					cword.word = sub;
					// Time is shared by character count: for a 6-character word lasting 900, a
					// 2-character chunk gets 300, and a chunk starting at index 2 begins 300 after
					// the line start.
					cword.time = (srcline.words[0].time * (i - start)) / word.length();
					subline = new DRCLine();
					subline.words = new DRCword[]{cword};
					subline.start_time = srcline.start_time + (srcline.words[0].time * start) / word.length();
					subline.end_time = subline.start_time + cword.time;
					InKeLog.logInfo("lyricdevDRC", "srcLine sub =" + subline.toString());
					lineList.add(subline);
					start = i;
				}
			}
		} else {
			int repeat = (int) Math.ceil(srcline.getWidth(size) / width);
			int subwidth = (int) (srcline.getWidth(size) / (float) repeat);
			
			int templen = 0;
			// start holds the index of the last word already emitted, so -1 means no word has been
			// used yet and the next chunk begins at start + 1.
			int start = -1;
			long totaltime = 0;
			for (int i = 0; i < srcline.words.length; i++) {
				templen += srcline.words[i].getWidth(size);
				totaltime += srcline.words[i].time;
				// Whole words are grouped until their summed width reaches subwidth, and a word is
				// never cut, so one very wide word can still give a subline wider than width.
				if (templen >= subwidth || i == srcline.words.length - 1) {
					long diff = 0;
					subline = new DRCLine();
					subline.words = new DRCword[i - start];
					for (int z = 0; z < subline.words.length; z++) {
						diff += srcline.words[z + (start + 1)].time;
						subline.words[z] = srcline.words[z + (start + 1)];
					}
					// totaltime is the summed duration through word i and diff is the duration of
					// this chunk alone; e.g. with durations 953 and 714 the first chunk spans line
					// start to line start + 1667.
					subline.start_time = totaltime + srcline.start_time - diff;
					subline.end_time = totaltime + srcline.start_time;
					InKeLog.logInfo("lyricdevDRC", "srcLine sub =" + subline.toString());
					lineList.add(subline);
					templen = 0;
					start = i;
				}
			}
		}
		return lineList;
	}
	
	/**
	 * Sample input in the format read here: header tags, then lines with one or more [start-end]
	 * ranges, an optional [role:...] tag, and a <duration> marker before each piece of text.
	 */
	public static String sampleLyric = "[ti:再见 Good Bye]\n" + "[ar:张震岳]\n" + "[al:再见 Good Bye]\n" + "[by:lyricdev]\n" + "[offset:0]\n" + "\n"
			+ "[100-8000]<7900>这TM就是一个测试用的DRC文件而已，如果你看到这个。。。当没看见\n"
			+ "[8505-12315][78316-82126][role:张震岳]<953>我怕<714>我<239>没<953>有机<951>会\n" + "[12555-15889][82248-85582]<953>跟你<715>说<238>一<1428>声再见\n"
			+ "[16367-22678]<953>因为<953>也<1429>许就再<477>也见<953>不到<1546>你\n" + "[23992-27802][93804-97614]<953>明天<953>我<953>要离<951>开\n"
			+ "[28042-31376][97735-101069]<477>熟<476>悉的<953>地<1428>方的你\n" + "[31855-33759][101666-103570]<953>要分<951>离\n"
			+ "[34237-38167][role:男]<953>我眼<477>泪就<953>掉下<1547>去\n"
			+ "[39717-43051][109291-112625][140265-143599]<953>我会<953>牢牢记住<1428>你的脸\n"
			+ "[43530-47102][113222-116794][144197-147769]<953>我会<953>珍惜你给<953>的思<713>恋\n"
			+ "[47342-50198][117035-119891][148009-150865]<953>这些<953>日子在我<950>心中\n"
			+ "[50201-53773]<953>永远都不<953>会抹<1666>去\n"
			+ "[54966-58776]<953>我不<953>能<953>答应<951>你\n"
			+ "[59017-62351][128710-132044][159565-162899]<953>我是<715>否<238>会<1428>再回来\n"
			+ "[62829-64733][132522-134426][163496-165400][171240-173144]<953>不回<951>头\n"
			+ "[65212-69499][134904-139191][165879-170166][173623-177910]<953>不回<476>头的<953>走下<1905>去\n"
			+ "[86060-92608]<953>因为<953>也<1428>许就再<476>也见<953>不到<1785>你\n" + "[104049-108336]<953>我眼<477>泪就<476>掉<477>下<1904>去\n"
			+ "[119894-123704][150868-154678]<953>永远都不<953>会抹<1904>去\n"
			+ "[124778-128350][155753-159325]<953>我不<953>能<953>答应<713>你";
	
	/**
	 * An empty or blank input gives an empty model rather than null, while a caught exception or a
	 * result with no lyric lines gives null.
	 */
	public static DRCModel parseString(String srclyric, String path, float size, float width) {
	
		long t1 = System.currentTimeMillis();
		DRCModel drcModel = new DRCModel();
		if (srclyric == null || srclyric.trim().length() == 0) {
			return drcModel;
		}
		drcModel.path = path;
		
		// 解析失败或没有歌词行时返回 null
		DRCModel m = null;
		boolean failed = false;
		try {
			Vector lines = new Vector();
			int temp_start = 0;
			int temp_end = 0;
			int i = 0;
			// The last character is handled in the else branch so that the final line, which has
			// no closing newline, is still collected.
			while (i < srclyric.length()) {
				if (i < srclyric.length() - 1) {
					if (srclyric.charAt(i) == '\n') {
						temp_end = i;
						// Only trimmed lines longer than one character are kept, so lines of a
						// single character are dropped.
						if (srclyric.substring(temp_start, temp_end).trim().length() > 1) {
							lines.addElement(srclyric.substring(temp_start, temp_end).trim());
						}
						temp_start = i + 1;
					}
					i++;
				} else {
					temp_end = i;
					if (srclyric.substring(temp_start, temp_end).trim().length() > 1) {
						lines.addElement(srclyric.substring(temp_start, srclyric.length()).trim());
					}
					break;
				}
			}
			Vector drcLines = new Vector();
			for (int index = 0; index < lines.size(); index++) {
				String line = (String) lines.elementAt(index);
				if (line == null || line.trim().length() == 0) {
					continue;
				}
				DRCLine[] oneLine = parseLines(line);
				// A line with no time range yields an empty array and is tried as header tags
				// instead.
				if (oneLine == null || oneLine.length <= 0) {
					parseHeaderTags(line, drcModel);
				} else {
					for (DRCLine subline : oneLine) {
						// Sublines that report isEmpty are not added.
						if (!subline.isEmpty()) {
							drcLines.add(subline);
						}
					}
				}
			}
			drcModel.drc_lines = (DRCLine[]) drcLines.toArray(new DRCLine[drcLines.size()]);
			// Bubble sort on start_time; because swaps happen only on a strict greater-than, lines
			// with equal start times keep their input order.
			for (i = 0; i < drcModel.drc_lines.length; i++) {
				for (int j = 0; j < drcModel.drc_lines.length - 1; j++) {
					if (drcModel.drc_lines[j].start_time > drcModel.drc_lines[j + 1].start_time) {
						DRCLine cline = drcModel.drc_lines[j];
						drcModel.drc_lines[j] = drcModel.drc_lines[j + 1];
						drcModel.drc_lines[j + 1] = cline;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		} finally {
			// Segmentation runs in finally but is skipped after a caught exception, which leaves m
			// null.
			if (!failed && drcModel != null && drcModel.drc_lines != null && drcModel.drc_lines.length != 0) {
				long st = System.currentTimeMillis();
				m = segmentModel(drcModel, size, width);
				long en = System.currentTimeMillis();
				InKeLog.logInfo("lyricdev", "segmentDRC time = " + (en - st) + "毫秒");
			}
		}
		
		long t2 = System.currentTimeMillis();
		InKeLog.logInfo("lyricdev", "parseString use time = " + (t2 - t1) + "毫秒");
		return m;
	}
	
	// 解密字节数组后按歌词文本解析
	public static DRCModel parseBytes(byte[] bytesarray, String path, float size, float width) {
	
		if (bytesarray != null) {
			// The unmasked bytes are decoded with the platform default charset, since new
			// String(byte[]) is used without one.
			String str = new String(DRCModel.XOR(bytesarray));
			InKeLog.logInfo("DRCparser", "drc lyric:" + str);
			if (!StringUtils.isEmpty(str)) {
				return parseString(str, path, size, width);
			}
			
		}
		
		return null;
		
	}
	
	private static void parseHeaderTags(String expression, DRCModel drcModel) {
	
		// Cheap checks skip the regex when the line is too short or lacks '[', ':' or ']'.
		if (expression == null || expression.length() < 5 || expression.indexOf('[') < 0 || expression.indexOf(':') < 0
				|| expression.indexOf(']') < 0) {
			return;
		}
		try {
			// Only ti, ar, al, by, offset and path are read; values may not contain brackets, and
			// a later tag with the same key overwrites an earlier one.
			Matcher matcher = Pattern.compile("\\[(ti|ar|al|by|offset|path):[^\\]\\[]+\\]").matcher(expression);
			while (matcher.find()) {
				try {
					String str = matcher.group();
					int index = str.indexOf(':');
					String value;
					String key;
					value = str.substring(index + 1, str.length() - 1);
					key = str.substring(1, index);
					if ("ti".equals(key)) {
						drcModel.title = value.trim();
					} else if ("ar".equals(key)) {
						drcModel.artist = value.trim();
					} else if ("al".equals(key)) {
						drcModel.album = value.trim();
					} else if ("by".equals(key)) {
						drcModel.by = value.trim();
					} else if ("offset".equals(key)) {
						// A non-numeric offset throws NumberFormatException, which the inner catch
						// logs, and the remaining tags on the line are still read.
						drcModel.offset = Long.valueOf(value.trim());
					} else if ("path".equals(key)) {
						drcModel.path = value.trim();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static DRCLine[] parseLines(String str) {
	
		DRCLine[] lines = new DRCLine[0];
		if (str == null || str.length() == 0 || str.indexOf("[") == -1) {
			return lines;
		}
		Vector timerange = parseTimeRanges(str);
		int linesize = timerange.size();
		if (linesize == 0) {
			return lines;
		}
		String role = parseRole(str);
		Vector words = parseWords(str);
		DRCword[] drcword = (DRCword[]) words.toArray(new DRCword[words.size()]);
		if (linesize > 0) {
			// One DRCLine is built per time range, and all of them share the same role and the
			// same words array, so a line repeated at several times reuses those word objects.
			lines = new DRCLine[linesize];
		}
		for (int c = 0; c < linesize; c++) {
			long[] time = (long[]) timerange.elementAt(c);
			DRCLine line = new DRCLine();
			line.start_time = time[0];
			line.end_time = time[1];
			line.role = role;
			line.words = drcword;
			lines[c] = line;
		}
		return lines;
	}
	
	private static Vector<long[]> parseTimeRanges(String str) {
	
		Vector ranges = new Vector();
		try {
			// Each [digits-digits] tag becomes a {start, end} pair in order of appearance; a
			// number too large for long throws and only that range is skipped.
			Matcher matcher = Pattern.compile("\\[\\d+-\\d+\\]").matcher(str);
			while (matcher.find()) {
				try {
					String rangeTag = matcher.group();
					int index = rangeTag.indexOf('-');
					String end = rangeTag.substring(index + 1, rangeTag.length() - 1);
					String start = rangeTag.substring(1, index);
					ranges.add(new long[]{Long.valueOf(start), Long.valueOf(end)});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ranges;
	}
	
	private static String parseRole(String str) {
	
		String role = "";
		Vector roleList = new Vector();
		try {
			// Only the first role tag is used; with none the role is an empty string.
			Matcher matcher = Pattern.compile("\\[role:[^\\]\\[]+\\]").matcher(str);
			while (matcher.find()) {
				try {
					String roleText = matcher.group();
					int index = roleText.indexOf(':');
					roleText = roleText.substring(index + 1, roleText.length() - 1);
					roleList.add(roleText);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (roleList != null && roleList.size() > 0 && roleList.get(0) != null) {
			role = (String) roleList.get(0);
		}
		return role;
	}
	
	private static Vector<DRCword> parseWords(String str) {
	
		Vector words = new Vector<DRCword>();
		try {
			Matcher matcher = Pattern.compile("\\<\\d+\\>").matcher(str);
			Vector tmplist = new Vector();
			while (matcher.find()) {
				try {
					WordMarker temp = new WordMarker();
					String timeText = matcher.group();
					timeText = timeText.substring(1, timeText.length() - 1);
					temp.time = Long.valueOf(timeText);
					temp.startIndex = matcher.start();
					temp.endIndex = matcher.end();
					tmplist.add(temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Each marker's text runs from the end of that marker to the start of the next, or to
			// the end of the line for the last marker, so text before the first marker is dropped;
			// "<953>ab<714>c" gives "ab" for 953 and "c" for 714.
			for (int i = 0; i < tmplist.size(); i++) {
				String word = "";
				WordMarker now = ((WordMarker) tmplist.elementAt(i));
				if (i == tmplist.size() - 1) {
					word = str.substring(now.endIndex);
				} else {
					WordMarker next = ((WordMarker) tmplist.elementAt(i + 1));
					word = str.substring(now.endIndex, next.startIndex);
				}
				DRCword w = new DRCword();
				w.time = now.time;
				w.word = word;
				words.add(w);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return words;
	}
	
}
