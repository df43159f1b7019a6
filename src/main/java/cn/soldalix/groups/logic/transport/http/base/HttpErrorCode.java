/*
 * Integer status codes for HTTP transport outcomes, from no network (0) through success (5).
 */
package cn.soldalix.groups.logic.transport.http.base;

public interface HttpErrorCode {

    int NO_NETWORK          = 0;

    int NETWORK_EXCEPTION   = 1;

    int NETWORK_BROKEN      = 2;

    int NETWORK_TIMEOUT     = 3;

    int ACTION_FAILED       = 4;

    int SUCCESS             = 5;
}
