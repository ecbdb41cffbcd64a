package backend;

/**
 * STAND-IN, part of {@link SchoolBackend}: the families' e-mail addresses for messages and invitations.
 */
final class MailRoutes {

    private MailRoutes() {
    }

    static void register(SchoolBackend backend) {
    }
}
