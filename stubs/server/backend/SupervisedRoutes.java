package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * STAND-IN, part of {@link SchoolBackend}: the tutor's and the PEC's students, the tutor's report
 * of tutorials, the teacher's calendars and their events, and the incidents sent to families.
 */
final class SupervisedRoutes {

    private SupervisedRoutes() {
    }

    static void register(SchoolBackend backend) {
        placeEventsFromToday(backend);

        backend.route("GET", "profesor/{center}/tutelados", request ->
                SchoolBackend.Response.ok(students(backend, request, "tutorId")));
        backend.route("GET", "profesor/{center}/pec", request ->
                SchoolBackend.Response.ok(students(backend, request, "pecId")));
        // The report of the tutorials since the date, of one tutored student or (0) of all of them.
        // It is kept under "tutorReports"; the app opens its URL in a browser.
        backend.route("GET", "profesor/{center}/reportTutoriaDone/{student}/{millis}", request -> {
            JSONArray tutored = students(backend, request, "tutorId");
            JSONArray included = new JSONArray();
            for (int i = 0; i < tutored.length(); i++) {
                JSONObject student = tutored.getJSONObject(i);
                if (request.longParam(1) == 0 || student.getLong("idAlumno") == request.longParam(1)) {
                    included.put(student.getLong("idAlumno"));
                }
            }
            if (request.longParam(1) != 0 && included.length() == 0) {
                return SchoolBackend.Response.status(404);
            }
            String url = String.format(Locale.ROOT, "informes/tutorias/%d/%s-%s-%s.pdf", request.teacherId(),
                    request.param(0), request.param(1),
                    new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(request.longParam(2))));
            backend.add("tutorReports", new JSONObject()
                    .put("url", url)
                    .put("idEmpleado", request.teacherId())
                    .put("idCentro", request.longParam(0))
                    .put("fxDesde", request.longParam(2))
                    .put("alumnos", included));
            return SchoolBackend.Response.ok(new JSONObject().put("url", url));
        });

        // The teacher's calendars; the one coded ALL holds the events of all of them.
        backend.route("GET", "profesor/scheduleCalendar", request ->
                SchoolBackend.Response.ok(backend.filter("calendars", "idEmpleado", request.teacherId())));
        backend.route("GET", "profesor/scheduleCalendar/{schedule}/events/{from}/{to}", request -> {
            JSONObject calendar = backend.find("calendars", "idSchedule", request.param(0));
            if (calendar == null || calendar.getLong("idEmpleado") != request.teacherId()) {
                return SchoolBackend.Response.status(404);
            }
            boolean all = "ALL".equals(calendar.optString("calendarCode"));
            JSONArray found = new JSONArray();
            JSONArray events = backend.data().getJSONArray("calendarEvents");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                JSONObject owner = backend.find("calendars", "idSchedule", event.getLong("idSchedule"));
                boolean mine = all ? owner != null && owner.getLong("idEmpleado") == request.teacherId()
                        : event.getLong("idSchedule") == calendar.getLong("idSchedule");
                // An event is of the period when it overlaps it.
                if (mine && event.getLong("hourInit") <= request.longParam(2)
                        && event.optLong("hourFinish", event.getLong("hourInit")) >= request.longParam(1)) {
                    found.put(event);
                }
            }
            return SchoolBackend.Response.ok(found);
        });

        // Families of the center whose name holds the keyword, ignoring case and accents.
        backend.route("POST", "incidencia/{center}/familia/autocomplete/nombre", request -> {
            String keyword = plain(request.object().optString("keyword"));
            JSONArray found = new JSONArray();
            JSONArray families = backend.data().getJSONArray("families");
            for (int i = 0; i < families.length(); i++) {
                JSONObject family = families.getJSONObject(i);
                if (plain(family.getString("nombre")).contains(keyword)
                        && familyStudents(backend, request.param(0), family.getString("codigoFamilia")).length() > 0) {
                    found.put(new JSONObject().put("val", family.getString("nombre")).put("code", family.getString("codigoFamilia")));
                }
            }
            return SchoolBackend.Response.ok(found);
        });
        backend.route("GET", "incidencia/{center}/familia/{family}", request -> {
            JSONArray students = familyStudents(backend, request.param(0), request.param(1));
            JSONArray found = new JSONArray();
            for (int i = 0; i < students.length(); i++) {
                JSONObject student = students.getJSONObject(i);
                found.put(new JSONObject()
                        .put("idAlumno", student.getLong("idAlumno"))
                        .put("nombre", student.getString("nombre"))
                        .put("apellido1", student.getString("apellido1"))
                        .put("apellido2", student.getString("apellido2"))
                        .put("fullname", student.getString("nombre") + " " + student.getString("apellido1") + " " + student.getString("apellido2"))
                        .put("nroExpediente", student.getString("nroExp"))
                        .put("estudioCode", student.getString("estudioCode")));
            }
            return SchoolBackend.Response.ok(found);
        });
        // The incident is stored as sent, under "incidents", with its id and the time it arrived.
        backend.route("POST", "incidencia/profesores", request -> {
            JSONObject incident = request.object();
            if (backend.find("families", "codigoFamilia", incident.optString("codigoFamilia")) == null) {
                return SchoolBackend.Response.status(404);
            }
            backend.add("incidents", incident.put("idIncidencia", backend.newId()).put("fxEnvio", System.currentTimeMillis()));
            return SchoolBackend.Response.ok(null);
        });
    }

    /** The center's students whose role key names the signed-in teacher. */
    private static JSONArray students(SchoolBackend backend, SchoolBackend.Request request, String role) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray all = backend.filter("students", role, request.teacherId());
        for (int i = 0; i < all.length(); i++) {
            JSONObject student = all.getJSONObject(i);
            if (student.optString("idCentro").equals(request.param(0))) {
                found.put(student);
            }
        }
        return found;
    }

    /** The center's students of the family. */
    private static JSONArray familyStudents(SchoolBackend backend, String center, String family) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray all = backend.filter("students", "codigoFamilia", family);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("idCentro").equals(center)) {
                found.put(all.getJSONObject(i));
            }
        }
        return found;
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /**
     * The seed's events name their days from today ("dia", and "diaFin" when they end on another
     * day: 0 today, -1 yesterday) and their hours ("horaInicio", "horaFin", HH:mm, local time);
     * hourInit and hourFinish are set from them, so the events fall around the date the backend
     * starts on.
     */
    private static void placeEventsFromToday(SchoolBackend backend) {
        JSONArray events = backend.data().optJSONArray("calendarEvents");
        try {
            for (int i = 0; events != null && i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                if (event.has("dia")) {
                    event.put("hourInit", millis(event.getInt("dia"), event.getString("horaInicio")));
                    event.put("hourFinish", millis(event.optInt("diaFin", event.getInt("dia")), event.getString("horaFin")));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("calendarEvents", e);
        }
    }

    private static long millis(int day, String hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, day);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour.substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(hour.substring(3, 5)));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
