package school;

/*
 * The school server stand-in's accounts: app version, logins, passwords.
 */
public class Accounts {

	static void register(SchoolServer server) {
	}
}
