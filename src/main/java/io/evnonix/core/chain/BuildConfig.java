package io.evnonix.core.chain;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String GNO_CHAIN_ID = "gnoland-1";
  public static final String GNO_REALM = "gno.land/r/g1qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq/bivr/v2";
  public static final String GNO_RPC_URL = "https://rpc.gno.land:443";
  public static final boolean GNO_TESTNET = false;
  public static final String GNO_WEB_URL = "https://gno.land";
  public static final String LIBRARY_PACKAGE_NAME = "io.evnonix.core.chain";
}
