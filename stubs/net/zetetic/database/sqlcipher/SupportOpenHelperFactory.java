/*
 * Stand-in for SQLCipher's SupportOpenHelperFactory (net.zetetic:sqlcipher-android), which Maven
 * Central serves only as native Android code. It opens the database through the platform's SQLite
 * (androidx.sqlite's framework helper) without encryption; the passphrase is taken and kept.
 */
package net.zetetic.database.sqlcipher;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    private final byte[] passphrase;
    private final SupportSQLiteOpenHelper.Factory delegate = new FrameworkSQLiteOpenHelperFactory();

    public SupportOpenHelperFactory(byte[] passphrase) {
        this.passphrase = passphrase;
    }

    @NonNull
    @Override
    public SupportSQLiteOpenHelper create(@NonNull SupportSQLiteOpenHelper.Configuration configuration) {
        return delegate.create(configuration);
    }
}
