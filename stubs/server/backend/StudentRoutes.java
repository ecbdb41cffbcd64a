package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * STAND-IN, part of {@link SchoolBackend}: a student's screen: absences, justifying, activity diary, English report, school years.
 *
 * Days are those of the backend's clock and time zone: "today" is the backend's current day.
 */
final class StudentRoutes {

    /** The English bulletin state of a student, by evaluation code. */
    private static final String[][] BULLETIN_STATES = {{"1Eval", "estadoBoletinIngles1ev"},
            {"2Eval", "estadoBoletinIngles2ev"}, {"3Eval", "estadoBoletinIngles3ev"}, {"Ord", "estadoBoletinInglesOrd"}};

    private StudentRoutes() {
    }

    static void register(SchoolBackend backend) {
        // The absences of a student the teacher supervises as tutor or as PEC.
        backend.route("GET", "profesor/tutelados/{student}/ausencias", request -> absences(backend, request, "tutorId"));
        backend.route("GET", "profesor/pec/{student}/ausencias", request -> absences(backend, request, "pecId"));
        // Every day from fxFrom to fxTo becomes a justified absence with the reason given.
        backend.route("POST", "profesor/tutor/ausenciaByDates", request -> justify(backend, request, "tutorId"));
        backend.route("POST", "profesor/pec/ausenciaByDates", request -> justify(backend, request, "pecId"));
        // Only today's absence changes state: 404 when the student has no absence at that time, 412 when it is of another day.
        backend.route("POST", "profesor/{center}/updateEstadoAusenciaAlumno", request -> {
            JSONObject body = request.object();
            JSONObject absence = null;
            for (JSONObject item : each(backend.filter("absences", "idAlumno", body.optLong("idAlumno")))) {
                if (item.optString("idCentro").equals(request.param(0)) && item.optLong("fxAusencia") == body.optLong("fxAusencia")) {
                    absence = item;
                }
            }
            if (absence == null) {
                return SchoolBackend.Response.status(404);
            }
            if (!sameDay(absence.getLong("fxAusencia"), System.currentTimeMillis())) {
                return SchoolBackend.Response.status(412);
            }
            absence.put("estado", body.getString("estado"));
            return SchoolBackend.Response.ok(null);
        });

        // The student's diary of the day with the menu of the student's group that day; no menu yet, no diary.
        backend.route("GET", "profesor/kinderclose/alumnos/{student}/{time}", request -> {
            JSONObject student = backend.find("students", "idAlumno", request.param(0));
            if (student == null) {
                return SchoolBackend.Response.status(404);
            }
            long time = request.longParam(1);
            JSONObject menu = ofDay(backend.filter("diaryMenus", "grupo", student.getString("grupoReducido")), "fecha", time);
            if (menu == null) {
                return SchoolBackend.Response.ok(new JSONArray());
            }
            JSONObject day = new JSONObject(menu.toString()).put("idAlumno", student.getLong("idAlumno"));
            JSONObject diary = ofDay(backend.filter("diaries", "idAlumno", request.param(0)), "fecha", time);
            if (diary != null) {
                for (String key : new String[]{"idDiario", "comidaValor1", "comidaValor2", "comidaValor3", "comidaValor4", "deposiciones",
                        "siestaMananaInicio", "siestaMananaFin", "siestaTardeInicio", "siestaTardeFin", "observaciones"}) {
                    day.put(key, diary.opt(key));
                }
            }
            return SchoolBackend.Response.ok(new JSONArray().put(day));
        });
        // One diary a student a day: a second send of the day replaces the first.
        backend.route("POST", "profesor/kinderclose/alumno", request -> {
            JSONObject diary = request.object();
            if (diary.isNull("idAlumno")) {
                return SchoolBackend.Response.status(400);
            }
            if (diary.isNull("fecha")) {
                diary.put("fecha", System.currentTimeMillis());
            }
            JSONObject old = ofDay(backend.filter("diaries", "idAlumno", diary.getLong("idAlumno")), "fecha", diary.getLong("fecha"));
            if (old == null) {
                backend.add("diaries", diary.put("idDiario", backend.newId()));
            } else {
                copy(diary, old, "idDiario");
            }
            return SchoolBackend.Response.ok(null);
        });

        backend.route("GET", "settings/{center}/evaluations", request -> SchoolBackend.Response.ok(backend.data().getJSONArray("evaluations")));
        backend.route("GET", "settings/{center}/boletinIngles/score", request -> SchoolBackend.Response.ok(backend.data().getJSONArray("englishScores")));
        backend.route("GET", "settings/{center}/boletinIngles/mockExams/{group}", request ->
                SchoolBackend.Response.ok(backend.find("englishMockExams", "grupo", request.param(1))));
        // The paragraphs of a text category for the grade given (the value of the grade picked).
        backend.route("GET", "settings/{center}/boletinIngles/{evaluation}/{category}/{score}/paragraphs", request -> {
            JSONArray paragraphs = new JSONArray();
            for (JSONObject paragraph : each(backend.filter("englishParagraphs", "category", request.param(2)))) {
                if (paragraph.optString("score").equals(request.param(3))) {
                    paragraphs.put(paragraph);
                }
            }
            return SchoolBackend.Response.ok(paragraphs);
        });
        backend.route("GET", "boletinIngles/{center}/{student}/{subject}/statusTofinal/{evaluation}", request ->
                bulletinState(backend, request.param(1), request.param(3), "FINAL"));
        backend.route("GET", "boletinIngles/{center}/{student}/{subject}/{evaluation}", request -> {
            JSONArray items = new JSONArray();
            for (JSONObject item : each(backend.filter("englishBulletins", "idAlumno", request.param(1)))) {
                if (item.optString("idMateriaProfesor").equals(request.param(2)) && item.optString("codigoEvaluacion").equals(request.param(3))) {
                    items.put(item);
                }
            }
            return SchoolBackend.Response.ok(items);
        });
        // New items get an id, known ones are replaced; the bulletin of each evaluation saved becomes a draft.
        backend.route("POST", "boletinIngles", request -> {
            for (JSONObject item : each(request.array())) {
                JSONObject old = item.isNull("idBoletinIngles") ? null : backend.find("englishBulletins", "idBoletinIngles", item.getLong("idBoletinIngles"));
                if (old == null) {
                    backend.add("englishBulletins", item.put("idBoletinIngles", backend.newId()));
                } else {
                    copy(item, old, "idBoletinIngles");
                }
                bulletinState(backend, item.optString("idAlumno"), item.optString("codigoEvaluacion"), "DRAFT");
            }
            return SchoolBackend.Response.ok(null);
        });

        // The family's students of the year: those of the data for the current year, those of "studentsHistory" for a past one.
        backend.route("GET", "alumno/{year}/{family}/alumnos", request -> {
            if (request.param(0).equals(backend.data().getJSONObject("years").getString("current"))) {
                return SchoolBackend.Response.ok(backend.filter("students", "codigoFamilia", request.param(1)));
            }
            JSONArray students = new JSONArray();
            for (JSONObject student : each(backend.filter("studentsHistory", "codigoFamilia", request.param(1)))) {
                if (student.optString("year").equals(request.param(0))) {
                    students.put(student);
                }
            }
            return SchoolBackend.Response.ok(students);
        });
    }

    private static SchoolBackend.Response absences(SchoolBackend backend, SchoolBackend.Request request, String role) throws Exception {
        JSONObject student = backend.find("students", "idAlumno", request.param(0));
        if (student == null || student.optLong(role) != request.teacherId()) {
            return SchoolBackend.Response.status(404);
        }
        return SchoolBackend.Response.ok(backend.filter("absences", "idAlumno", request.param(0)));
    }

    private static SchoolBackend.Response justify(SchoolBackend backend, SchoolBackend.Request request, String role) throws Exception {
        JSONObject body = request.object();
        JSONObject student = backend.find("students", "idAlumno", body.optLong("idAlumno"));
        if (student == null || student.optLong(role) != request.teacherId()) {
            return SchoolBackend.Response.status(404);
        }
        if (body.isNull("fxFrom") || body.isNull("fxTo") || body.getLong("fxTo") < body.getLong("fxFrom")) {
            return SchoolBackend.Response.status(400);
        }
        Calendar day = Calendar.getInstance();
        for (day.setTimeInMillis(body.getLong("fxFrom")); day.getTimeInMillis() <= body.getLong("fxTo")
                || sameDay(day.getTimeInMillis(), body.getLong("fxTo")); day.add(Calendar.DAY_OF_MONTH, 1)) {
            JSONObject absence = ofDay(backend.filter("absences", "idAlumno", student.getLong("idAlumno")), "fxAusencia", day.getTimeInMillis());
            if (absence == null) {
                absence = new JSONObject().put("idAusencia", backend.newId()).put("idCentro", student.getLong("idCentro"))
                        .put("idAlumno", student.getLong("idAlumno")).put("alumnoNombre", student.optString("nombre"))
                        .put("alumnoApellido1", student.optString("apellido1")).put("alumnoApellido2", student.optString("apellido2"))
                        .put("grupo", student.optString("grupoReducido")).put("grupoName", student.optString("grupoName"))
                        .put("codigoFamilia", student.optString("codigoFamilia")).put("fxAusencia", day.getTimeInMillis());
                backend.add("absences", absence);
            }
            absence.put("estado", "JUSTIFICADO").put("titulo", body.opt("titulo")).put("motivo", body.opt("motivo"))
                    .put("fxJustify", System.currentTimeMillis());
        }
        return SchoolBackend.Response.ok(null);
    }

    /** Sets the student's English bulletin state of the evaluation. */
    private static SchoolBackend.Response bulletinState(SchoolBackend backend, String idStudent, String evaluation, String state) throws Exception {
        JSONObject student = backend.find("students", "idAlumno", idStudent);
        for (String[] field : BULLETIN_STATES) {
            if (student != null && field[0].equals(evaluation)) {
                student.put(field[1], state);
                return SchoolBackend.Response.ok(null);
            }
        }
        return SchoolBackend.Response.status(404);
    }

    /** The first element whose key holds a time of the same day as the time given, or null. */
    private static JSONObject ofDay(JSONArray items, String key, long time) {
        for (JSONObject item : each(items)) {
            if (!item.isNull(key) && sameDay(item.optLong(key), time)) {
                return item;
            }
        }
        return null;
    }

    private static boolean sameDay(long a, long b) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(a);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(b);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /** Puts every key of the source into the target but the one kept. */
    private static void copy(JSONObject source, JSONObject target, String kept) throws Exception {
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals(kept)) {
                target.put(key, source.get(key));
            }
        }
    }

    private static Iterable<JSONObject> each(JSONArray array) {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                items.add(array.optJSONObject(i));
            }
        }
        return items;
    }
}
