Meta:
@sample

Narrative:
In order to see each scenario's result
As a tester
I want to see what the reporter sent

Lifecycle:
Before:
Scope: SCENARIO
Given a clean state
After:
Scope: SCENARIO
Outcome: ANY
Then it is tidy

Scenario: passes
Meta:
@smoke
When it passes
!-- When it passes

Scenario: fails
When it fails
When it passes

Scenario: pending
When nobody wrote this step

Scenario: counts
When it counts <count>

Examples:
|count|
|1|
|2|

Scenario: manual
Meta:
@Manual
When it passes

Scenario: expected to fail
Meta:
@ExpectedFailure
When it fails
