package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * STAND-IN, part of {@link SchoolBackend}: the teacher's subject groups (class list, attendance,
 * classroom book, tests and grades, the activity diary's menu).
 */
final class GroupRoutes {

    private GroupRoutes() {
    }

    static void register(SchoolBackend backend) {
        // The grades of a test, before the subjects of a center and year, which take any two values.
        backend.route("GET", "profesor/asignaturas/prueba/{test}", request -> {
            JSONObject test = null;
            JSONObject evaluation = null;
            JSONArray evaluations = backend.data().getJSONArray("subjectEvaluations");
            for (int i = 0; i < evaluations.length() && test == null; i++) {
                evaluation = evaluations.getJSONObject(i);
                test = find(evaluation.getJSONArray("materiaSubConfs"), "idMateriaSubConf", request.param(0));
            }
            if (test == null) {
                return SchoolBackend.Response.status(404);
            }
            JSONArray notes = new JSONArray();
            JSONArray students = groupStudents(backend, backend.find("subjects", "idMateriaProfesor", evaluation.get("idMateriaProfesor")));
            for (int i = 0; i < students.length(); i++) {
                JSONObject student = students.getJSONObject(i);
                JSONObject grade = grade(backend, test.get("idMateriaSubConf"), student.get("idAlumno"));
                notes.put(new JSONObject()
                        .put("idAlumno", student.get("idAlumno"))
                        .put("nombreAlumno", student.opt("nombre"))
                        .put("apellido1Alumno", student.opt("apellido1"))
                        .put("apellido2Alumno", student.opt("apellido2"))
                        .put("grupoName", student.opt("grupoName"))
                        .put("grupoReducido", student.opt("grupoReducido"))
                        .put("idMateriaSubConf", test.get("idMateriaSubConf"))
                        .put("idMateriaConf", test.get("idMateriaConf"))
                        .put("titulo", test.opt("titulo"))
                        .put("nombre", test.opt("nombre"))
                        .put("peso", test.opt("peso"))
                        .put("fxPrueba", test.opt("fxPrueba"))
                        .put("nota", grade == null ? JSONObject.NULL : grade.get("nota")));
            }
            return SchoolBackend.Response.ok(notes);
        });
        backend.route("GET", "profesor/asignaturas/{center}/{year}", request -> {
            JSONArray subjects = new JSONArray();
            JSONArray all = backend.filter("subjects", "idEmpleado", request.teacherId());
            for (int i = 0; i < all.length(); i++) {
                JSONObject subject = all.getJSONObject(i);
                if (subject.optString("idCentro").equals(request.param(0)) && subject.optString("year").equals(request.param(1))) {
                    subjects.put(subject);
                }
            }
            return SchoolBackend.Response.ok(subjects);
        });

        // The class list: the students of the subject's group, as the data keeps them.
        backend.route("POST", "profesor/alumnos", request ->
                SchoolBackend.Response.ok(groupStudents(backend, request.object())));
        // The evaluation period containing the time, else the nearest one.
        backend.route("GET", "settings/{center}/evaluations/{time}", request -> {
            long time = request.longParam(1);
            JSONObject nearest = null;
            long distance = Long.MAX_VALUE;
            JSONArray evaluations = backend.data().getJSONArray("evaluations");
            for (int i = 0; i < evaluations.length(); i++) {
                JSONObject evaluation = evaluations.getJSONObject(i);
                long away = Math.max(0, Math.max(evaluation.getLong("fxInit") - time, time - evaluation.getLong("fxFinish")));
                if (away < distance) {
                    nearest = evaluation;
                    distance = away;
                }
            }
            return SchoolBackend.Response.ok(nearest);
        });

        // Attendance: today's part of the subject, each student PRESENTE until a part is sent.
        backend.route("POST", "profesor/obtenerParteAsistencia", request -> {
            JSONObject subject = request.object();
            long now = System.currentTimeMillis();
            JSONArray part = new JSONArray();
            JSONArray students = groupStudents(backend, subject);
            for (int i = 0; i < students.length(); i++) {
                JSONObject student = students.getJSONObject(i);
                JSONObject sent = attendance(backend, subject.get("idMateriaProfesor"), student.get("idAlumno"), now);
                part.put(sent != null ? sent : new JSONObject()
                        .put("idCentro", student.get("idCentro"))
                        .put("year", subject.opt("year"))
                        .put("idAlumno", student.get("idAlumno"))
                        .put("alumnoNombre", student.opt("nombre"))
                        .put("alumnoApellido1", student.opt("apellido1"))
                        .put("alumnoApellido2", student.opt("apellido2"))
                        .put("foto", student.opt("foto"))
                        .put("codigoFamilia", student.opt("codigoFamilia"))
                        .put("grupo", student.opt("grupoReducido"))
                        .put("grupoName", student.opt("grupoName"))
                        .put("fxParte", now)
                        .put("idMateriaProfesor", subject.get("idMateriaProfesor"))
                        .put("estado", "PRESENTE"));
            }
            return SchoolBackend.Response.ok(part);
        });
        // One entry a subject, student and day: a part sent again replaces it.
        backend.route("POST", "profesor/enviarParteAsistencia", request -> {
            JSONArray part = request.array();
            for (int i = 0; i < part.length(); i++) {
                JSONObject entry = part.getJSONObject(i);
                JSONObject sent = attendance(backend, entry.get("idMateriaProfesor"), entry.get("idAlumno"), entry.getLong("fxParte"));
                if (sent != null) {
                    sent.put("estado", entry.get("estado"));
                } else {
                    backend.add("attendance", entry.put("idParteAsistencia", backend.newId()));
                }
            }
            return SchoolBackend.Response.ok(null);
        });

        // Classroom book: the literal tutor and pec paths before the group's {center}/{group}.
        backend.route("GET", "profesor/libroAula/tutor/{student}", request ->
                SchoolBackend.Response.ok(classroomBook(backend, request, "idAlumno", request.param(0), null)));
        backend.route("GET", "profesor/libroAula/pec/{student}", request ->
                SchoolBackend.Response.ok(classroomBook(backend, request, "idAlumno", request.param(0), null)));
        // The path is libroAula/{center}/{group}, in the order its only caller passes them.
        backend.route("GET", "profesor/libroAula/{center}/{group}", request ->
                SchoolBackend.Response.ok(classroomBook(backend, request, "grupo", request.param(1), null)));
        backend.route("GET", "profesor/libroAula/{center}/{group}/{time}", request ->
                SchoolBackend.Response.ok(classroomBook(backend, request, "grupo", request.param(1), day(request.longParam(2)))));
        // A new entry, or an update of one of the teacher's own entries.
        backend.route("POST", "profesor/libroAula", request -> {
            JSONObject entry = request.object();
            JSONObject stored = backend.find("classroomBook", "idLibroAula", entry.opt("idLibroAula"));
            if (stored != null && stored.getLong("idEmpleado") != request.teacherId()) {
                return SchoolBackend.Response.status(403);
            }
            if (stored == null) {
                stored = new JSONObject().put("idLibroAula", backend.newId())
                        .put("idEmpleado", request.teacherId())
                        .put("empleadoNombre", request.teacher.opt("nombre"))
                        .put("empleadoApellido1", request.teacher.opt("apellido1"))
                        .put("empleadoApellido2", request.teacher.opt("apellido2"));
                JSONObject student = backend.find("students", "idAlumno", entry.opt("idAlumno"));
                if (student != null) {
                    stored.put("alumnoNombre", student.opt("nombre"))
                            .put("alumnoApellido1", student.opt("apellido1"))
                            .put("alumnoApellido2", student.opt("apellido2"));
                }
                backend.add("classroomBook", stored);
            }
            for (String key : new String[]{"titulo", "descripcion", "fecha", "tipo", "categoria", "idAlumno", "idCentro", "grupo", "grupoName", "idMateriaProfesor", "year"}) {
                stored.put(key, entry.opt(key));
            }
            return SchoolBackend.Response.ok(stored);
        });

        // Tests and grades: the evaluation periods of the subject with their tests.
        backend.route("POST", "profesor/asignatura/detalle", request ->
                SchoolBackend.Response.ok(backend.filter("subjectEvaluations", "idMateriaProfesor", request.object().get("idMateriaProfesor"))));
        backend.route("POST", "profesor/asignatura/add/conf", request -> {
            JSONObject test = request.object();
            JSONObject evaluation = backend.find("subjectEvaluations", "idMateriaConf", test.opt("idMateriaConf"));
            if (evaluation == null) {
                return SchoolBackend.Response.status(404);
            }
            JSONArray tests = evaluation.getJSONArray("materiaSubConfs");
            tests.put(test.put("idMateriaSubConf", backend.newId()).put("order", tests.length() + 1));
            return SchoolBackend.Response.ok(null);
        });
        backend.route("POST", "profesor/asignatura/prueba/evaluacion/grupo", request -> {
            JSONArray notes = request.array();
            for (int i = 0; i < notes.length(); i++) {
                JSONObject note = notes.getJSONObject(i);
                JSONObject grade = grade(backend, note.get("idMateriaSubConf"), note.get("idAlumno"));
                if (grade == null) {
                    grade = new JSONObject().put("idMateriaSubConf", note.get("idMateriaSubConf")).put("idAlumno", note.get("idAlumno"));
                    backend.add("testGrades", grade);
                }
                grade.put("nota", note.opt("nota"));
            }
            return SchoolBackend.Response.ok(null);
        });

        // The activity diary's menu: one a group and day, which the student diary reads.
        backend.route("POST", "profesor/kinderclose/config", request -> {
            JSONObject menu = request.object();
            JSONArray menus = backend.data().optJSONArray("diaryMenus");
            for (int i = 0; menus != null && i < menus.length(); i++) {
                JSONObject old = menus.getJSONObject(i);
                if (old.optString("grupo").equals(menu.optString("grupo")) && day(old.getLong("fecha")).equals(day(menu.getLong("fecha")))) {
                    menus.remove(i);
                    break;
                }
            }
            backend.add("diaryMenus", menu);
            return SchoolBackend.Response.ok(null);
        });
    }

    /** The students of the center and group of a subject. */
    private static JSONArray groupStudents(SchoolBackend backend, JSONObject subject) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray all = backend.filter("students", "grupoReducido", subject.optString("grupoReducido"));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("idCentro").equals(subject.optString("idCentro"))) {
                found.put(all.get(i));
            }
        }
        return found;
    }

    private static JSONObject find(JSONArray items, String key, Object value) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(String.valueOf(value))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject grade(SchoolBackend backend, Object test, Object student) throws Exception {
        JSONArray grades = backend.filter("testGrades", "idMateriaSubConf", test);
        return find(grades, "idAlumno", student);
    }

    private static JSONObject attendance(SchoolBackend backend, Object subject, Object student, long time) throws Exception {
        JSONArray sent = backend.filter("attendance", "idMateriaProfesor", subject);
        for (int i = 0; i < sent.length(); i++) {
            JSONObject entry = sent.getJSONObject(i);
            if (entry.optString("idAlumno").equals(String.valueOf(student)) && day(entry.getLong("fxParte")).equals(day(time))) {
                return entry;
            }
        }
        return null;
    }

    /** The entries whose key has the value (and of the day, when given) that the teacher may read. */
    private static JSONArray classroomBook(SchoolBackend backend, SchoolBackend.Request request, String key, String value, LocalDate day) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray all = backend.filter("classroomBook", key, value);
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.getJSONObject(i);
            if ((day == null || day.equals(day(entry.getLong("fecha")))) && readable(backend, entry, request.teacherId())) {
                found.put(entry);
            }
        }
        return found;
    }

    /** PUBLICA and PARTE_ALUMNO for every teacher, SOLO_TUTOR and SOLO_PEC for the student's one, the rest for the author. */
    private static boolean readable(SchoolBackend backend, JSONObject entry, long teacher) {
        JSONObject student = backend.find("students", "idAlumno", entry.opt("idAlumno"));
        switch (entry.optString("tipo")) {
            case "PUBLICA":
            case "PARTE_ALUMNO":
                return true;
            case "SOLO_TUTOR":
                return entry.optLong("idEmpleado") == teacher || (student != null && student.optLong("tutorId") == teacher);
            case "SOLO_PEC":
                return entry.optLong("idEmpleado") == teacher || (student != null && student.optLong("pecId") == teacher);
            default:
                return entry.optLong("idEmpleado") == teacher;
        }
    }

    private static LocalDate day(long time) {
        return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
