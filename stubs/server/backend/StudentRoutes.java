package backend;

/**
 * STAND-IN, part of {@link SchoolBackend}: a student's screen: absences, justifying, activity diary, English report, school years.
 */
final class StudentRoutes {

    private StudentRoutes() {
    }

    static void register(SchoolBackend backend) {
    }
}
