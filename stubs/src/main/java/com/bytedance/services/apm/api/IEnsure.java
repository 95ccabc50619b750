// Stand-in for the APM library's ensure service interface, written for this project; the host
// registers no implementation here.
package com.bytedance.services.apm.api;

public interface IEnsure {
}
