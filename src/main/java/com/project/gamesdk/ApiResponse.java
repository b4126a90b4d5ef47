/*
 * Response type that ApiService's request Observables emit: data payload, a boolean state and msg.
 */
package com.project.gamesdk;

class ApiResponse {
    Object data;
    boolean state;
    String msg;
}
