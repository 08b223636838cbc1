// Stand-in for the netease diagnosis listener (not served; obfuscated name kept): a(log) when the
// diagnosis is done with its whole log, b(line) for each step.
package com.netease.LDNetDiagnoService;

public interface a {
    void a(String log);

    void b(String line);
}
