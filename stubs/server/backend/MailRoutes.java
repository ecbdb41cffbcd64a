package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * STAND-IN, part of {@link SchoolBackend}: the families' e-mail addresses for messages and invitations.
 *
 * profesor/fam/{center}/autocomplete suggests the addresses of the center's families (through
 * their students) and teachers whose address or name holds the keyword; profesor/emailFamilia/{family}
 * gives the family's addresses.
 */
final class MailRoutes {

    private MailRoutes() {
    }

    static void register(SchoolBackend backend) {
        backend.route("POST", "profesor/fam/{center}/autocomplete", request -> {
            JSONObject body = request.object();
            String keyword = body.isNull("keyword") ? "" : body.getString("keyword").toLowerCase(Locale.ROOT);
            Set<String> emails = new LinkedHashSet<>();
            JSONArray students = backend.filter("students", "idCentro", request.longParam(0));
            for (int i = 0; i < students.length(); i++) {
                JSONObject family = backend.find("families", "codigoFamilia", students.getJSONObject(i).optString("codigoFamilia"));
                if (family != null) {
                    suggest(emails, family.optJSONArray("emails"), family.optString("nombre"), keyword);
                }
            }
            JSONArray teachers = backend.data().optJSONArray("teachers");
            for (int i = 0; teachers != null && i < teachers.length(); i++) {
                JSONObject teacher = teachers.getJSONObject(i);
                JSONArray centers = teacher.optJSONArray("centros");
                for (int j = 0; centers != null && j < centers.length(); j++) {
                    if (centers.getLong(j) == request.longParam(0)) {
                        suggest(emails, new JSONArray().put(teacher.getString("email")), teacher.optString("nombre") + " "
                                + teacher.optString("apellido1") + " " + teacher.optString("apellido2"), keyword);
                    }
                }
            }
            return SchoolBackend.Response.ok(new JSONArray(emails));
        });
        backend.route("GET", "profesor/emailFamilia/{family}", request -> {
            JSONObject family = backend.find("families", "codigoFamilia", request.param(0));
            return SchoolBackend.Response.ok(family == null ? new JSONArray() : family.optJSONArray("emails"));
        });
    }

    /** Adds the addresses when one of them or the name holds the keyword. */
    private static void suggest(Set<String> emails, JSONArray addresses, String name, String keyword) throws JSONException {
        boolean named = name.toLowerCase(Locale.ROOT).contains(keyword);
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            if (named || addresses.getString(i).toLowerCase(Locale.ROOT).contains(keyword)) {
                emails.add(addresses.getString(i));
            }
        }
    }
}
