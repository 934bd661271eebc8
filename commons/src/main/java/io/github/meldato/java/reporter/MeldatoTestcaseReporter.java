/*
 * Supplies the testcase-specific steps that the base reporter calls: creating a testcase at the
 * server through the API, reading its id for the retry check, and starting a TESTCASE result
 * request aimed at that id.
 */
package io.github.meldato.java.reporter;

import io.github.meldato.java.client.model.TestResultRequest;
import io.github.meldato.java.client.model.Testcase;
import io.github.meldato.java.client.model.TestcaseRequest;

/**
 * Reporter of testcases (JUnit 4, JUnit 5, TestNG): each result is of type TESTCASE.
 */
public class MeldatoTestcaseReporter extends MeldatoReporter<Testcase, TestcaseRequest> {

    @Override
    protected Testcase send(TestcaseRequest request) {
        return api().createTestcase(request);
    }

    @Override
    protected String getId(Testcase testcase) {
        return testcase.getId();
    }

    @Override
    protected TestResultRequest newResultRequest(Testcase testcase) {
        // No groupId is set here, so testcase results go ungrouped.
        return new TestResultRequest()
                .targetId(testcase.getId())
                .resultType(TestResultRequest.ResultTypeEnum.TESTCASE);
    }
}
