package database

/**
 * Opens connections to a database file, or ":memory:".
 */
interface DatabaseDriver {
    fun open(fileName: String): DatabaseConnection
}

/**
 * One open database connection; closing it releases it.
 */
interface DatabaseConnection : AutoCloseable
