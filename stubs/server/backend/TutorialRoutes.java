package backend;

/**
 * STAND-IN, part of {@link SchoolBackend}: the tutorials with families and students.
 */
final class TutorialRoutes {

    private TutorialRoutes() {
    }

    static void register(SchoolBackend backend) {
    }
}
