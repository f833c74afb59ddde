/*
 * Stand-in for the watch platform's server: the watches' side of it. The watches are devices and
 * are not rebuilt; what they report comes from a text file, one DynamicText line per report
 * (KEY:VALUE pairs split by ';' as SHBStatus reads them: ID, NAME = the watch's TermId, TIME as
 * yyyyMMddHHmmss, GPS, BAT, GSM, NO unique and non-zero, ALM for an alarm). Lines starting with
 * '#' are comments; a line "shift-to-today" moves every TIME by whole days so that the first
 * report falls on today. A report counts as made once its TIME has come; a watch asked to report
 * (LetReport) sends its next one at once.
 */
package stubs.platform;

import com.brarolia.sdk.base.MspCollection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class WatchReports {
	/** One report: its DynamicText fields in their order. */
	static class Report {
		final Map<String, String> fields = new LinkedHashMap<>();
		Date time;
		long no;
		boolean taken;

		String text() {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : fields.entrySet()) {
				sb.append(sb.length() == 0 ? "" : ";").append(e.getKey()).append(':').append(e.getValue());
			}
			return sb.toString();
		}

		boolean isAlarm() {
			return fields.containsKey("ALM");
		}

		void setTime(Date date) {
			time = date;
			fields.put("TIME", new SimpleDateFormat(MspCollection.SIMPLE_DATE_TIME_PATTERN).format(date));
		}
	}

	private final Map<String, List<Report>> byWatch = new LinkedHashMap<>();
	private long maxNo;

	WatchReports(Path file) throws IOException, ParseException {
		boolean shift = false;
		int lineNo = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			lineNo++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.equals("shift-to-today")) {
				shift = true;
				continue;
			}
			Report r = new Report();
			for (String part : line.split(";")) {
				int c = part.indexOf(':');
				if (!part.isEmpty()) {
					r.fields.put(c < 0 ? part : part.substring(0, c), c < 0 ? "" : part.substring(c + 1));
				}
			}
			String name = r.fields.get("NAME");
			String no = r.fields.get("NO");
			String time = r.fields.get("TIME");
			if (name == null || no == null || time == null || Long.parseLong(no) == 0) {
				throw new ParseException(file + " line " + lineNo + ": a report needs NAME, TIME and a non-zero NO", lineNo);
			}
			r.no = Long.parseLong(no);
			r.time = new SimpleDateFormat(MspCollection.SIMPLE_DATE_TIME_PATTERN).parse(time);
			maxNo = Math.max(maxNo, r.no);
			byWatch.computeIfAbsent(name, k -> new ArrayList<>()).add(r);
		}
		if (shift && !byWatch.isEmpty()) {
			Date first = byWatch.values().iterator().next().get(0).time;
			long days = ChronoUnit.DAYS.between(first.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now());
			for (List<Report> reports : byWatch.values()) {
				for (Report r : reports) {
					Calendar c = Calendar.getInstance();
					c.setTime(r.time);
					c.add(Calendar.DAY_OF_MONTH, (int) days);
					r.setTime(c.getTime());
				}
			}
		}
	}

	/** The TermIds of the watches the file names. */
	Set<String> watches() {
		return byWatch.keySet();
	}

	/** The ID the watch reports itself under, 0 when its reports carry none. */
	long idOf(String termId) {
		String id = byWatch.get(termId).get(0).fields.get("ID");
		return id == null || id.isEmpty() ? 0 : Long.parseLong(id);
	}

	/** The reports of termId made by now, in file order. */
	List<Report> made(String termId) {
		Date now = new Date();
		List<Report> list = new ArrayList<>();
		for (Report r : byWatch.get(termId)) {
			if (r.taken || !r.time.after(now)) {
				list.add(r);
			}
		}
		return list;
	}

	/**
	 * Takes termId's next report at once, stamped with the present time. When the file has none
	 * left, the watch reports its last position again, without alarm, under a new NO.
	 */
	Report takeNext(String termId) {
		List<Report> reports = byWatch.get(termId);
		Date now = new Date();
		Report next = null;
		for (Report r : reports) {
			if (!r.taken && r.time.after(now)) {
				next = r;
				break;
			}
		}
		if (next == null) {
			next = new Report();
			next.fields.putAll(reports.get(reports.size() - 1).fields);
			next.fields.remove("ALM");
			next.no = ++maxNo;
			next.fields.put("NO", String.valueOf(next.no));
			reports.add(next);
		}
		next.taken = true;
		next.setTime(now);
		return next;
	}
}
