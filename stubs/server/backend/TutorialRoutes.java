package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * STAND-IN, part of {@link SchoolBackend}: the tutorials with families and students.
 *
 * "tutorias" holds the teacher's tutorials (TutorialsVo), each with its state: a free slot is
 * LIBRE, a request waits on the family (PDTE_FAMILIA) or on the teacher (PDTE_PROFESOR), and
 * accepting, cancelling, finalising and marking absent move it on. "tutoriasAlumno" holds the
 * tutorials with a student and their topics (TutorialSuggestionVo); "temasTutoria" the topics by
 * etapa. The seeds are dated from the day the backend starts (enDias, hora, minutos).
 */
final class TutorialRoutes {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private TutorialRoutes() {
    }

    static void register(SchoolBackend backend) {
        try {
            JSONArray seeds = backend.data().optJSONArray("tutorias");
            for (int i = 0; seeds != null && i < seeds.length(); i++) {
                date(seeds.getJSONObject(i));
            }
            seeds = backend.data().optJSONArray("tutoriasAlumno");
            for (int i = 0; seeds != null && i < seeds.length(); i++) {
                JSONObject tutorial = date(seeds.getJSONObject(i));
                addTopics(backend, tutorial.getLong("idAlumno"), tutorial.getJSONArray("temasTratados"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("tutorias", e);
        }

        backend.route("GET", "profesor/tutoria", request ->
                SchoolBackend.Response.ok(backend.filter("tutorias", "idEmpleado", request.teacherId())));
        // The free slots still to come, to request a tutorial on.
        backend.route("GET", "profesor/tutoria/horario", request -> {
            JSONArray free = new JSONArray();
            for (JSONObject tutorial : mine(backend, request)) {
                if ("LIBRE".equals(tutorial.getString("estado")) && tutorial.getLong("fxTutoriaInicio") > System.currentTimeMillis()) {
                    free.put(tutorial);
                }
            }
            return SchoolBackend.Response.ok(free);
        });
        // The current term holds the family's tutorials from its start on and the free slots to
        // come; the history, those before it.
        backend.route("GET", "profesor/tutoria/familia/{family}/{student}/trimActual", request -> {
            long start = termStart(backend);
            JSONArray found = new JSONArray();
            for (JSONObject tutorial : mine(backend, request)) {
                boolean free = "LIBRE".equals(tutorial.getString("estado"));
                if (free ? tutorial.getLong("fxTutoriaInicio") > System.currentTimeMillis()
                        : ofStudent(tutorial, request) && tutorial.getLong("fxTutoria") >= start) {
                    found.put(tutorial);
                }
            }
            return SchoolBackend.Response.ok(found);
        });
        backend.route("GET", "profesor/tutoria/familia/{family}/{student}/historial", request -> {
            long start = termStart(backend);
            JSONArray found = new JSONArray();
            for (JSONObject tutorial : mine(backend, request)) {
                if (ofStudent(tutorial, request) && tutorial.getLong("fxTutoria") < start) {
                    found.put(tutorial);
                }
            }
            return SchoolBackend.Response.ok(found);
        });
        backend.route("GET", "profesor/tutoria/alumno/{student}/historial", request ->
                SchoolBackend.Response.ok(backend.filter("tutoriasAlumno", "idAlumno", request.param(0))));
        backend.route("GET", "tema/{group}", request -> {
            JSONObject student = backend.find("students", "grupoReducido", request.param(0));
            return SchoolBackend.Response.ok(student == null ? new JSONArray()
                    : backend.filter("temasTutoria", "etapa", student.optString("estudioCode")));
        });

        backend.route("POST", "profesor/tutoria/aceptar/{id}", request ->
                move(backend, request, request.param(0), "ACEPTADO", "PDTE_PROFESOR", "PDTE_FAMILIA"));
        backend.route("POST", "profesor/tutoria/cancelar/{id}", request ->
                move(backend, request, request.param(0), "CANCELADO_PROFESOR", "PDTE_PROFESOR", "PDTE_FAMILIA", "ACEPTADO"));
        backend.route("DELETE", "profesor/tutoria/{id}", request -> {
            JSONObject slot = tutorial(backend, request, request.param(0));
            if (slot == null || !"LIBRE".equals(slot.getString("estado"))) {
                return SchoolBackend.Response.status(409);
            }
            JSONArray all = backend.data().getJSONArray("tutorias");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i) == slot) {
                    all.remove(i);
                }
            }
            return SchoolBackend.Response.ok(null);
        });
        // A free slot taken for a student: the family confirms it (solicitud/true) or it was
        // already agreed with them (solicitud/false).
        backend.route("POST", "profesor/tutoria/solicitud/{first}", request -> {
            JSONObject sent = request.object();
            JSONObject slot = tutorial(backend, request, sent.opt("idTutoria"));
            if (slot == null || !"LIBRE".equals(slot.getString("estado")) || sent.isNull("idAlumno")) {
                return SchoolBackend.Response.status(409);
            }
            copyTexts(sent, slot);
            slot.put("idAlumno", sent.get("idAlumno")).put("codigoFamilia", sent.get("codigoFamilia"))
                    .put("esTutoriaAlumno", false)
                    .put("estado", Boolean.parseBoolean(request.param(0)) ? "PDTE_FAMILIA" : "ACEPTADO");
            return SchoolBackend.Response.ok(null);
        });
        backend.route("POST", "profesor/tutoria/update", request -> {
            JSONObject sent = request.object();
            JSONObject tutorial = tutorial(backend, request, sent.opt("idTutoria"));
            if (tutorial == null) {
                return SchoolBackend.Response.status(404);
            }
            copyTexts(sent, tutorial);
            return SchoolBackend.Response.ok(null);
        });
        backend.route("POST", "profesor/tutoria/familia/conclusiones", request ->
                finish(backend, request, "REALIZADA"));
        backend.route("POST", "profesor/tutoria/familia/ausente", request ->
                finish(backend, request, "AUSENTE"));
        backend.route("POST", "profesor/tutoria/alumno/conclusiones", request -> {
            SchoolBackend.Response answer = finish(backend, request, "REALIZADA");
            return answer.status != 200 ? answer
                    : SchoolBackend.Response.ok(tutorial(backend, request, request.object().opt("idTutoria")));
        });
        // A tutorial that took place without a slot is recorded as done.
        backend.route("POST", "profesor/tutoria/familia/conclusiones/pasadas", request -> {
            JSONObject done = request.object();
            if (done.isNull("idAlumno") || done.isNull("fxTutoriaInicio") || done.isNull("fxTutoriaFin")) {
                return SchoolBackend.Response.status(400);
            }
            backend.add("tutorias", done.put("idTutoria", backend.newId()).put("estado", "REALIZADA")
                    .put("idEmpleado", request.teacherId()));
            return SchoolBackend.Response.ok(null);
        });
        // New free slots; those that overlap a tutorial of the teacher are left out, and then the
        // answer is 201.
        backend.route("POST", "profesor/tutoria/conf", request -> {
            JSONArray slots = request.array();
            boolean overlap = false;
            for (int i = 0; i < slots.length(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                long start = slot.getLong("fxTutoriaInicio");
                long end = slot.getLong("fxTutoriaFin");
                boolean free = true;
                for (JSONObject tutorial : mine(backend, request)) {
                    String state = tutorial.getString("estado");
                    free &= state.startsWith("CANCELADO") || tutorial.getLong("fxTutoriaFin") <= start || tutorial.getLong("fxTutoriaInicio") >= end;
                }
                if (free) {
                    backend.add("tutorias", new JSONObject().put("idTutoria", backend.newId()).put("estado", "LIBRE")
                            .put("idEmpleado", request.teacherId()).put("fxTutoria", slot.getLong("fxTutoria"))
                            .put("fxTutoriaInicio", start).put("fxTutoriaFin", end).put("esTutoriaAlumno", false));
                }
                overlap |= !free;
            }
            return overlap ? SchoolBackend.Response.status(201) : SchoolBackend.Response.ok(null);
        });
        // A tutorial with the student: kept with its topics, which also count as the student's
        // topics and mark this month's tutorial done. The answer is the tutorial as TutorialsVo.
        backend.route("POST", "profesor/tutoria/alumno/temas", request -> {
            JSONObject done = request.object();
            JSONObject student = backend.find("students", "idAlumno", done.opt("idAlumno"));
            if (student == null || done.isNull("fxTutoria")) {
                return SchoolBackend.Response.status(400);
            }
            JSONArray topics = done.optJSONArray("temasTratados") == null ? new JSONArray() : done.getJSONArray("temasTratados");
            backend.add("tutoriasAlumno", done.put("temasTratados", topics).put("idEmpleado", request.teacherId()));
            addTopics(backend, student.getLong("idAlumno"), topics);
            student.put("isTutoriaMesHecha", true);
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < topics.length(); i++) {
                titles.append(i > 0 ? ", " : "").append(topics.getJSONObject(i).optString("titulo"));
            }
            return SchoolBackend.Response.ok(new JSONObject().put("idTutoria", backend.newId()).put("estado", "REALIZADA")
                    .put("idEmpleado", request.teacherId()).put("fxTutoria", done.get("fxTutoria"))
                    .put("fxTutoriaInicio", done.opt("fxTutoriaInicio")).put("fxTutoriaFin", done.opt("fxTutoriaFin"))
                    .put("temas", titles.toString()).put("idAlumno", done.get("idAlumno"))
                    .put("codigoFamilia", done.opt("codigoFamilia")).put("esTutoriaAlumno", true));
        });
    }

    /** Gives a seed its dates: enDias days from today, at hora, lasting minutos. */
    private static JSONObject date(JSONObject seed) throws JSONException {
        if (!seed.has("enDias")) {
            return seed;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, seed.getInt("enDias"));
        String[] time = seed.getString("hora").split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis();
        return seed.put("fxTutoria", start).put("fxTutoriaInicio", start)
                .put("fxTutoriaFin", start + seed.getInt("minutos") * 60000L);
    }

    /** The topics dealt with go to the student's tutoriaTemasTratados. */
    private static void addTopics(SchoolBackend backend, long idStudent, JSONArray topics) throws JSONException {
        JSONObject student = backend.find("students", "idAlumno", idStudent);
        if (student == null) {
            return;
        }
        if (student.optJSONArray("tutoriaTemasTratados") == null) {
            student.put("tutoriaTemasTratados", new JSONArray());
        }
        for (int i = 0; i < topics.length(); i++) {
            student.getJSONArray("tutoriaTemasTratados").put(topics.get(i));
        }
    }

    /**
     * The start of the evaluation period now falls in; out of the periods of the data, the term
     * is taken as the last three months.
     */
    private static long termStart(SchoolBackend backend) throws JSONException {
        long now = System.currentTimeMillis();
        JSONArray periods = backend.data().optJSONArray("evaluations");
        for (int i = 0; periods != null && i < periods.length(); i++) {
            JSONObject period = periods.getJSONObject(i);
            if (period.getLong("fxInit") <= now && now <= period.getLong("fxFinish")) {
                return period.getLong("fxInit");
            }
        }
        return now - 90 * DAY;
    }

    private static Iterable<JSONObject> mine(SchoolBackend backend, SchoolBackend.Request request) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = backend.filter("tutorias", "idEmpleado", request.teacherId());
        for (int i = 0; i < all.length(); i++) {
            found.add(all.getJSONObject(i));
        }
        return found;
    }

    private static boolean ofStudent(JSONObject tutorial, SchoolBackend.Request request) {
        return request.param(0).equals(tutorial.optString("codigoFamilia")) && request.param(1).equals(tutorial.optString("idAlumno"));
    }

    /** The signed-in teacher's tutorial with the id, or null. */
    private static JSONObject tutorial(SchoolBackend backend, SchoolBackend.Request request, Object id) {
        JSONObject tutorial = id == null || JSONObject.NULL.equals(id) ? null : backend.find("tutorias", "idTutoria", id);
        return tutorial != null && tutorial.optLong("idEmpleado") == request.teacherId() ? tutorial : null;
    }

    private static void copyTexts(JSONObject from, JSONObject to) throws JSONException {
        for (String key : new String[]{"temas", "objetivos", "notes", "resumen"}) {
            to.put(key, from.opt(key) == null ? JSONObject.NULL : from.get(key));
        }
    }

    /** Moves the tutorial to the state when it is in one of the states it can leave. */
    private static SchoolBackend.Response move(SchoolBackend backend, SchoolBackend.Request request, Object id, String state, String... from) throws JSONException {
        JSONObject tutorial = tutorial(backend, request, id);
        if (tutorial == null) {
            return SchoolBackend.Response.status(404);
        }
        for (String allowed : from) {
            if (allowed.equals(tutorial.getString("estado"))) {
                tutorial.put("estado", state);
                return SchoolBackend.Response.ok(null);
            }
        }
        return SchoolBackend.Response.status(409);
    }

    /** An accepted tutorial ends done or absent, with what the teacher wrote and who attended. */
    private static SchoolBackend.Response finish(SchoolBackend backend, SchoolBackend.Request request, String state) throws Exception {
        JSONObject sent = request.object();
        SchoolBackend.Response answer = move(backend, request, sent.opt("idTutoria"), state, "ACEPTADO");
        if (answer.status == 200) {
            JSONObject tutorial = tutorial(backend, request, sent.opt("idTutoria"));
            copyTexts(sent, tutorial);
            tutorial.put("asistencia", sent.opt("asistencia") == null ? JSONObject.NULL : sent.get("asistencia"));
        }
        return answer;
    }
}
