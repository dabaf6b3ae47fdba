/*
 * Reads auth-table names and Proxool tuning values from configuration nodes and builds a
 * ProxoolDataSource from them and the parent's JDBC settings. Each pool setting keeps its field
 * value unless its child node exists and, for numbers, parses, so loadPoolSettings must run before
 * buildPool for changes to apply. buildPool returns a new data source without storing it; setPool
 * and getPool hold one separately.
 */
package unnamed;

import org.logicalcobwebs.proxool.ProxoolDataSource;

public abstract class PoolConfig extends DataSourceBase {
  /**
   * Used as the Proxool alias in buildPool; empty unless setPrefix is called first.
   */
  private String prefix = "";

  /**
   * Starts null; only setPool fills it.
   */
  private ProxoolDataSource pool = null;

  /**
   * Milliseconds between Proxool house-keeping runs, which also run the test SQL below.
   */
  private long houseKeepingSleepTime = 40000;

  private String houseKeepingTestSql = "select CURRENT_DATE";

  private int maximumConnectionCount = 10;

  private int minimumConnectionCount = 3;

  /**
   * 300 * 60 * 1000 is 18,000,000 ms, five hours; the product fits in int.
   */
  private long maximumConnectionLifetime = 300 * 60 * 1000;

  private int simultaneousBuildThrottle = 5;

  /**
   * Milliseconds, like the other time settings here.
   */
  private int recentlyStartedThreshold = 40000;

  private long overloadWithoutRefusalLifetime = 50000;

  private long maximumActiveTime = 60000;

  private boolean verbose = false;

  private boolean trace = false;

  private String fatalSqlException = "Fatal error";

  /**
   * How many spare connections Proxool tries to keep ready.
   */
  private int prototypeCount = 2;

  public PoolConfig(DbConfigSource config) {
    super(config);
  }

  protected final void loadAuthSettings(Message config) {
    // All four child nodes are required here, unlike the optional ones in loadPoolSettings.
    setUserTable(config.findChild("user-table").getContent());
    setUsernameField(config.findChild("username-field").getContent());
    setPasswordField(config.findChild("password-field").getContent());

    // the enable-md5 value is read but not used
    config.findChild("enable-md5").getContent().equalsIgnoreCase("ON");
  }

  public final void loadPoolSettings(Message config) {
    // Example: a maximum-connection-count of "20" sets 20, "abc" keeps the current value, and an
    // absent node keeps it too, so calls with partial configs build on each other.
    Message node = config.findChild("house-keeping-sleep-time");

    if (node != null) {
      try {
        long longValue = Long.parseLong(node.getContent());

        houseKeepingSleepTime = longValue;

      } catch (Exception e) {
        // leave default value
      }
    }

    node = config.findChild("house-keeping-test-sql");

    if (node != null) {
      houseKeepingTestSql = node.getContent();
    }

    node = config.findChild("maximum-connection-count");

    if (node != null) {
      try {
        int intValue = Integer.parseInt(node.getContent());

        maximumConnectionCount = intValue;

      } catch (Exception e) {
        // leave default value
      }
    }

    node = config.findChild("minimum-connection-count");

    if (node != null) {
      try {
        int intValue = Integer.parseInt(node.getContent());

        minimumConnectionCount = intValue;

      } catch (Exception e) {
        // leave default value
      }
    }

    node = config.findChild("maximum-connection-lifetime");

    if (node != null) {
      try {
        long longValue = Long.parseLong(node.getContent());

        maximumConnectionLifetime = longValue;

      } catch (Exception e) {
        // leave default value
      }
    }

    node = config.findChild("simultaneous-build-throttle");

    if (node != null) {
      try {
        int intValue = Integer.parseInt(node.getContent());

        simultaneousBuildThrottle = intValue;

      } catch (Exception e) {
        // leave default value
      }
    }

    node = config.findChild("recently-started-threshold");

    if (node != null) {
      try {
        int intValue = Integer.parseInt(node.getContent());

        recentlyStartedThreshold = intValue;

      } catch (Exception e) {
        // leave default value
      }
    }

    node = config.findChild("overload-without-refusal-lifetime");

    if (node != null) {
      try {
        long longValue = Long.parseLong(node.getContent());

        overloadWithoutRefusalLifetime = longValue;

      } catch (Exception e) {
        // leave default value
      }
    }

    node = config.findChild("maximum-active-time");

    if (node != null) {
      try {
        long longValue = Long.parseLong(node.getContent());

        maximumActiveTime = longValue;

      } catch (Exception e) {
        // leave default value
      }
    }

    node = config.findChild("verbose");

    if (node != null) {
      // Any value other than "true" in any case sets false, unlike the numeric nodes, which keep
      // their value on bad input.
      verbose = node.getContent().equalsIgnoreCase("true");
    }

    node = config.findChild("trace");

    if (node != null) {
      trace = node.getContent().equalsIgnoreCase("true");
    }

    node = config.findChild("fatal-sql-exception");

    if (node != null) {
      fatalSqlException = node.getContent();
    }

    node = config.findChild("prototype-count");

    if (node != null) {
      try {
        int intValue = Integer.parseInt(node.getContent());

        prototypeCount = intValue;

      } catch (Exception e) {
        // leave default value
      }
    }
  }

  /**
   * Defines the Proxool pool named by the prefix; with reload the settings are first read again
   * from the source. Nothing connects until the pool's first connection.
   */
  public final ProxoolDataSource buildPool(boolean reload) {
    // Reloading goes through the parent's loadSettings with its current settings before any value
    // is copied.
    if (reload) {
      loadSettings(getSettings());
    }

    ProxoolDataSource ds = new ProxoolDataSource(prefix);
    ds.setDriver(getJdbcDriver());
    ds.setDriverUrl(getJdbcUrl());
    ds.setUser(getDatabaseUser());
    ds.setPassword(getDatabasePassword());
    // The three long fields are narrowed to int here, so their values must fit in int, about 24.8
    // days in ms; maximumActiveTime is passed as long.
    ds.setHouseKeepingSleepTime((int) houseKeepingSleepTime);
    ds.setHouseKeepingTestSql(houseKeepingTestSql);
    ds.setMaximumConnectionCount(maximumConnectionCount);
    ds.setMinimumConnectionCount(minimumConnectionCount);
    ds.setMaximumConnectionLifetime((int) maximumConnectionLifetime);
    ds.setSimultaneousBuildThrottle(simultaneousBuildThrottle);
    ds.setRecentlyStartedThreshold(recentlyStartedThreshold);
    ds.setOverloadWithoutRefusalLifetime((int) overloadWithoutRefusalLifetime);
    ds.setMaximumActiveTime(maximumActiveTime);
    ds.setVerbose(verbose);
    ds.setTrace(trace);
    ds.setFatalSqlExceptionsAsString(fatalSqlException);
    ds.setPrototypeCount(prototypeCount);
    return ds;
  }

  public final ProxoolDataSource getPool() {
    return pool;
  }

  public final void setPool(ProxoolDataSource pool) {
    this.pool = pool;
  }

  public final String getPrefix() {
    return this.prefix;
  }

  public final void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public final String getFatalSqlException() {
    return fatalSqlException;
  }

  public final long getHouseKeepingSleepTime() {
    return houseKeepingSleepTime;
  }

  public final String getHouseKeepingTestSql() {
    return houseKeepingTestSql;
  }

  public final long getMaximumActiveTime() {
    return maximumActiveTime;
  }

  public final int getMaximumConnectionCount() {
    return maximumConnectionCount;
  }

  public final long getMaximumConnectionLifetime() {
    return maximumConnectionLifetime;
  }

  public final int getMinimumConnectionCount() {
    return minimumConnectionCount;
  }

  public final long getOverloadWithoutRefusalLifetime() {
    return overloadWithoutRefusalLifetime;
  }

  public final int getPrototypeCount() {
    return prototypeCount;
  }

  public final int getRecentlyStartedThreshold() {
    return recentlyStartedThreshold;
  }

  public final int getSimultaneousBuildThrottle() {
    return simultaneousBuildThrottle;
  }

  public final boolean isTrace() {
    return trace;
  }

  public final boolean isVerbose() {
    return verbose;
  }
}
